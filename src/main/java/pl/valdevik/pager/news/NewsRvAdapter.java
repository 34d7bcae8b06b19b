/*
 * Binds news entries to card rows: the title is bold until the entry is read, the image is fetched
 * separately by id, and updatedAt is shown as a relative Polish label such as "Dziś 14:05". The
 * list is the one the activity owns and refills, so item count and positions always follow its
 * current contents. Tapping a card opens NewsDetailsActivity with the entry's id under "NEWS_ID".
 */
package pl.valdevik.pager.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.valdevik.pager.R;

class NewsRvAdapter extends RecyclerView.Adapter<NewsRvAdapter.NewsViewHolder>
{
   private final static String TAG = "NewsRvAdapter";

   private final Context context;
   private List<NewsDto> news;
   private NewsDao newsDao;
   private final SimpleDateFormat dateFormatter;
   private final SimpleDateFormat dateTimeFormatter;
   private final SimpleDateFormat shortDateFormatter;
   private final SimpleDateFormat timeFormatter;
   /**
    * The day strings for yesterday and today are captured once, in yyyy-MM-dd form, when the
    * adapter is built, and every label compares against them.
    */
   private final String yesterdaysDate;
   private final String todayDate;


   public static class NewsViewHolder extends RecyclerView.ViewHolder
   {
      private CardView cv;
      private TextView title;
      private TextView date;
      private ImageView image;

      NewsViewHolder(View itemView)
      {
         super(itemView);
         cv = (CardView)itemView.findViewById(R.id.cv);
         title = (TextView)itemView.findViewById(R.id.news2_title);
         date = (TextView)itemView.findViewById(R.id.news2_date);
         image = (ImageView)itemView.findViewById(R.id.news2_img);
      }
   }

   public NewsRvAdapter(Context context, List<NewsDto> news)
   {
      this.context = context;
      this.news = news;
      this.newsDao = new NewsDao(context.getApplicationContext());
      dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      shortDateFormatter = new SimpleDateFormat("EEE d MMMM");
      timeFormatter = new SimpleDateFormat("HH:mm");
      Calendar now = Calendar.getInstance();
      // Stepping the calendar back one day handles month and year boundaries, which string
      // arithmetic on the date would not.
      now.add(Calendar.DATE, -1);
      yesterdaysDate = dateFormatter.format(now.getTime());
      todayDate = dateFormatter.format(new Date());
   }

   @Override
   public void onAttachedToRecyclerView(RecyclerView recyclerView)
   {
      super.onAttachedToRecyclerView(recyclerView);

   }

   @Override
   public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
   {
      View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_list_item, viewGroup, false);
      NewsViewHolder pvh = new NewsViewHolder(v);
      return pvh;
   }

   @Override
   public void onBindViewHolder(NewsViewHolder newsViewHolder, int i)
   {
      // Holders are recycled, so the bitmap is cleared first; otherwise an entry without an image
      // would show the previous occupant's picture.
      newsViewHolder.image.setImageBitmap(null);
      final NewsDto newsDto = news.get(i);
      newsViewHolder.title.setText(newsDto.getTitle());

      if (newsDto.isRead())
      {
         newsViewHolder.title.setTypeface(Typeface.DEFAULT);
      }
      else
      {
         newsViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
      }

      // Items in the list are loaded without the image column, so the full row is fetched by id
      // here. A missing row or a null image leaves the view empty.
      NewsDto withImage = newsDao.findOne(newsDto.getId());
      if (withImage != null && withImage.getImage() != null)
      {
         newsViewHolder.image.setImageBitmap(withImage.getImage());
      }

      newsViewHolder.date.setText(transformTextToHumanReadable(newsDto.getUpdatedAt()));

      newsViewHolder.cv.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            Intent intent = new Intent(context, NewsDetailsActivity.class);
            intent.putExtra(NewsDetailsActivity.INTENT_KEY_NEWS_ID, newsDto.getId());
            context.startActivity(intent);
         }
      });
   }

   private String transformTextToHumanReadable(String updatedAt)
   {
      String result = "";

      try
      {
         // For example, an updatedAt of today at 14:05:00 yields "Dziś 14:05" and one of yesterday
         // yields "Wczoraj 14:05". An older day yields the weekday, day number and month name in
         // the default locale, followed by the time.
         Date date = dateTimeFormatter.parse(updatedAt);
         String day = dateFormatter.format(date);
         if (todayDate.equals(day))
         {
            result += "Dziś";
         }
         else if (yesterdaysDate.equals(day))
         {
            result += "Wczoraj";
         }
         else
         {
            result += shortDateFormatter.format(date);
         }
         result += " " + timeFormatter.format(date);
      }
      catch (Exception e)
      {
         Log.i(TAG, "blad", e);
         return updatedAt;
      }
      return result;
   }

   @Override
   public int getItemCount()
   {
      return news.size();
   }


}
