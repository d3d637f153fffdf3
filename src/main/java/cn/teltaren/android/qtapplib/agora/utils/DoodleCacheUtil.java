/*
 * Keeps doodle actions in a static map from page id to the list of that page's actions. init()
 * creates the map and onDestroy() drops it. Until init runs, or after onDestroy, adding does
 * nothing, cleaning does nothing and getActions returns null.
 */
package cn.teltaren.android.qtapplib.agora.utils;

import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleActionData;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoodleCacheUtil {

    /**
     * Null before init and after onDestroy; every method checks this before use.
     */
    private static Map<Integer,List<DoodleActionData>> DOODLE_CACHE;

    private static final String TAG = DoodleCacheUtil.class.getSimpleName();



    /**
     * If a map is still present, it reports a caught exception and clears it, then replaces it
     * with a new empty map.
     */
    public static synchronized void init(){
        if(isDoodleCacheNotNull()){

            ReportHelper.reportCaughtException(new Throwable("真的没清空DOODLE_CACHE诶！"),ReportHelper.getReportIdE());
            DebugUtils.printLogE("TAG","真的没清空DOODLE_CACHE诶");
            DOODLE_CACHE.clear();
        }

        DOODLE_CACHE = new HashMap<>();
    }

    /**
     * Groups an action by data.getData().getPageId(), creating the page's list on first use; null
     * data is ignored.
     */
    public static void addAction(DoodleActionData data){
        if(isDoodleCacheNotNull()&&data!=null){
            int pageId = data.getData().getPageId();
            List<DoodleActionData> list = DOODLE_CACHE.get(pageId);
            if(list==null){
                list = new ArrayList<>();
                DOODLE_CACHE.put(pageId,list);
            }

            list.add(data);
        }
    }

    /**
     * Returns the stored list itself, so changes by the caller show up in the cache; null if the
     * page has no list.
     */
    public static List<DoodleActionData> getActions(int pageId){
        if(isDoodleCacheNotNull()){
            return DOODLE_CACHE.get(pageId);
        }
        return null;
    }


    public static void cleanActions(int pageId){
        if(isDoodleCacheNotNull()){
            List<DoodleActionData> list = DOODLE_CACHE.get(pageId);
            if(list!=null){
                list.clear();
            }
        }
    }

    /**
     * Empties every page's list but keeps the page keys in the map.
     */
    public static void cleanActions(){
        if(isDoodleCacheNotNull()){
            for(Integer integer : DOODLE_CACHE.keySet()){
                cleanActions(integer);
            }
        }
    }

    private static boolean isDoodleCacheNotNull(){
        return DOODLE_CACHE!=null;
    }


    public static void onDestroy(){
        if(isDoodleCacheNotNull()){
            DOODLE_CACHE.clear();
            DOODLE_CACHE = null;
        }
    }
}
