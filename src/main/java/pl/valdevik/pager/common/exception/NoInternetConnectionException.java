/*
 * A checked exception carrying no message or data of its own.
 */
package pl.valdevik.pager.common.exception;

public class NoInternetConnectionException extends Exception {
}
