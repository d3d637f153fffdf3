/*
 * Stores UploadRecord fields in a private SharedPreferences file, one key per field, each named id
 * plus a suffix, such as "123_type" and "123_deal". All methods synchronize on the class and share
 * one weakly held preferences instance.
 */
package app.upload.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.upload.UploadRecord;

import java.lang.ref.WeakReference;

public class UploadRecordStore
{

  private final static String PREF_NAME = "ks3_sp";

  private final static String TYPE_SUFFIX = "_type";

  private final static String STATUS_SUFFIX = "_status";

  private final static String TOTAL_SUFFIX = "_total";

  private final static String DEAL_SUFFIX = "_deal";

  /**
   * A weak reference, so the instance is fetched again from the Context once the reference has
   * been cleared.
   */
  private static WeakReference<SharedPreferences> preferencesRef;

  public synchronized static UploadRecord getRecord(final Context pContext, final String pTimeStamp)
  {

    SharedPreferences preferences = getPreferences(pContext);
    int type = preferences.getInt(pTimeStamp + TYPE_SUFFIX, 0);
    // The defaults 0 and -2 act as markers for missing keys.
    int status = preferences.getInt(pTimeStamp + STATUS_SUFFIX, -2);
    long total = preferences.getLong(pTimeStamp + TOTAL_SUFFIX, 0);
    long deal = preferences.getLong(pTimeStamp + DEAL_SUFFIX, 0);
    UploadRecord record;
    // Either marker means no record, so an id that was removed or never saved returns null.
    if (type == 0 || status == -2)
    {
      record = null;
    }
    else
    {
      record = new UploadRecord(type, status, total, deal);
    }

    return record;
  }

  public synchronized static void saveRecord(final Context pContext, final String pTimeStamp,
                                          final UploadRecord pRecord)
  {

    SharedPreferences.Editor editor = getPreferences(pContext).edit();
    editor.putInt(pTimeStamp + TYPE_SUFFIX, pRecord.getType());
    editor.putInt(pTimeStamp + STATUS_SUFFIX, pRecord.getStatus());
    editor.putLong(pTimeStamp + TOTAL_SUFFIX, pRecord.getTotal());
    editor.putLong(pTimeStamp + DEAL_SUFFIX, pRecord.getDeal());
    // apply() updates the in-memory map at once and writes to disk later, so an immediate
    // getRecord sees the new values.
    editor.apply();

  }

  public synchronized static void removeRecord(final Context pContext, final String pTimeStamp)
  {

    // Removes all four keys, so a later getRecord returns null; removing an unknown id changes
    // nothing.
    SharedPreferences.Editor editor = getPreferences(pContext).edit();
    editor.remove(pTimeStamp + TYPE_SUFFIX);
    editor.remove(pTimeStamp + STATUS_SUFFIX);
    editor.remove(pTimeStamp + TOTAL_SUFFIX);
    editor.remove(pTimeStamp + DEAL_SUFFIX);
    editor.apply();

  }


  private synchronized static SharedPreferences getPreferences(final Context pContext)
  {

    SharedPreferences preferences;

    // A null reference and a cleared reference both lead to a fresh fetch that is cached again.
    if (preferencesRef != null)
    {
      preferences = preferencesRef.get();
      if (preferences == null)
      {
        preferences = pContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferencesRef = new WeakReference<>(preferences);
      }
    }
    else
    {
      preferences = pContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      preferencesRef = new WeakReference<>(preferences);
    }

    return preferences;

  }
}
