/*
 * Splits downloaded news into items not yet stored and items already stored, matching only by id.
 * aggregateIntoNewAndUpdated fills a fresh NewAndUpdated holder, and each list keeps the incoming
 * order.
 */
package pl.valdevik.pager.news;

import java.util.ArrayList;
import java.util.List;

class NewsAggregator {

  private List<NewsDto> existingItems;
  private List<NewsDto> newOrUpdatedItems;

  public NewsAggregator(List<NewsDto> existingItems, List<NewsDto> newOrUpdatedItems) {
    this.existingItems = existingItems;
    this.newOrUpdatedItems = newOrUpdatedItems;
  }

  public NewAndUpdated aggregateIntoNewAndUpdated() {
    NewAndUpdated newAndUpdated = new NewAndUpdated();
    aggregate(newAndUpdated.newItems, newAndUpdated.updatedItems);
    return newAndUpdated;
  }

  /**
   * Example: existing ids 1 and 2 with incoming ids 2 and 3 give updated [2] and new [3]. Each
   * incoming item scans the full existing list.
   */
  private void aggregate(final List<NewsDto> newItems, final List<NewsDto> updatedItems) {
    for (NewsDto item : newOrUpdatedItems) {
      final boolean alreadyExists = exists(item.getId(), existingItems);
      if (alreadyExists) {
        updatedItems.add(item);
      } else {
        newItems.add(item);
      }
    }
  }

  private boolean exists(final int id, final List<NewsDto> existingItems) {
    for (final NewsDto newsDto : existingItems) {
      if (newsDto.getId() == id) {
        return true;
      }
    }
    return false;
  }

  public static class NewAndUpdated {

    public List<NewsDto> newItems = new ArrayList<>();
    public List<NewsDto> updatedItems = new ArrayList<>();
  }
}
