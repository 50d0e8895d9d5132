/*
 * Static helpers for activities: an OK-only alert, API level checks, HTML to styled or plain text,
 * RFC 3339 parsing, list joining, picking a post thumbnail from HTML and a plain-text share.
 */
package com.app.infolokermedis.utils;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.infolokermedis.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils {

  public static void showAlertDialog(AppCompatActivity activity, String title, String message) {
    AlertDialog.Builder dlgAlert;
    dlgAlert = new AlertDialog.Builder(activity, R.style.AlertDialogCustom_Destructive);

    // The single button only cancels the dialog, and no other action follows.
    dlgAlert.setNegativeButton("OK",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });

    dlgAlert.setTitle(title);
    dlgAlert.setMessage(message);
    dlgAlert.create().show();
  }

  public static boolean isLollipop() {
    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static void forceRTLIfSupported(AppCompatActivity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (!Boolean.TRUE) {
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);

        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);

        config.setLayoutDirection(locale);
        activity.createConfigurationContext(config);
      }
    }
  }

  public static Spanned HtmlText(String Text) {
    Spanned result;
    // The one-argument fromHtml is deprecated from API 24, and FROM_HTML_MODE_LEGACY keeps the
    // same parsing there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      result = Html.fromHtml(Text, Html.FROM_HTML_MODE_LEGACY);
    } else {
      result = Html.fromHtml(Text);
    }
    return result;
  }

  /**
   * Returns 0 when the string does not parse.
   */
  public static Long rfc3339ToMillis(String datetime) {
    // XXX takes the zone as Z or ±hh:mm, and the pattern has no fraction field, so a time with
    // fractional seconds fails to parse and yields 0.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    Long time = 0L;
    try {
      time = format.parse(datetime).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return time;
  }

  public static String join(List<String> list, String delimiter) {
    String str = "";
    if (list != null) {
      for (String element : list) {
        // Each element gets the delimiter and a space, then the last two characters are cut, which
        // is the trailing pair when the delimiter is one character. Example: [a, b] with ","
        // builds "a, b, " and returns "a, b". A null or empty list returns an empty string.
        str += element + delimiter + " ";
      }
      if (str.length() >= 2) {
        str = str.substring(0, str.length() - 2);
      }
    }

    return str;
  }

  public static String getSummaryFromHTML(String data, int length) {
    String summary;
    org.jsoup.nodes.Document post = Jsoup.parse(data);
    Element body = post.body();
    summary = body.text();
    // Line breaks are dropped and whitespace runs become one space before the cut, so "Hello
    // world" with length 5 gives "Hello".
    summary = summary.replaceAll("[\n\r]", "");
    summary = summary.replaceAll("\\s+", " ");
    if (summary.length() > length) {
      summary = summary.substring(0, length);
    }
    return summary;
  }

  public static String getFirstImage(String html, Boolean isLarge) {
    String image = "";
    // Compares by reference with Boolean.TRUE, so null or false selects the 200×200 placeholder
    // and true selects the 600×480 one.
    if (isLarge == Boolean.TRUE) {
      image = "https://placeholdit.imgix.net/~text?txtsize=40&txt=No+Image&w=600&h=480&txttrack=0";
    } else {
      image = "https://placeholdit.imgix.net/~text?txtsize=40&txt=No+Image&w=200&h=200&txttrack=0";
    }

    // A null body returns the placeholder without parsing.
    if (html == null) {
      return image;
    }
    Document doc = Jsoup.parse(html);
    String src;
    Elements elements = doc.getElementsByTag("img");

    for (Element element : elements) {
      if (element != null) {
        // Jsoup.parse gets no base URI here, so a relative src resolves to "" and is skipped.
        src = element.absUrl("src");
        // The first image whose URL avoids these ad and feed hosts wins. A URL with a word that
        // starts with "ads" (ads.example.com, /ads/) is skipped; /uploads/ and /downloads/ are not.
        if (!src.isEmpty() && !src.contains("doubleclick.net") && !src.contains("feedburner.com")
            && !src.contains("feedsportal.com") && !src.matches(".*\\bads.*")) {
          image = src;
          break;
        }
      }
    }

    return image;
  }

  public static void showShareIntent(AppCompatActivity activity, String title, String link) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    // The shared text is the title and link separated by one space, sent as plain text.
    String shareMessage = title + " " + link;
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
    activity.startActivity(shareIntent);
  }

}
