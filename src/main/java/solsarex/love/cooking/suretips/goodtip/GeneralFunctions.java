/*
 * Returns a per-install identifier stored in shared preferences under "app_id", creating a random
 * UUID on the first call and committing it synchronously before reading it back, so the editor
 * passed in must belong to the same preferences.
 */
package solsarex.love.cooking.suretips.goodtip;

import android.content.SharedPreferences;

import java.util.UUID;

public class GeneralFunctions {

    public static String CreateGetAppId(SharedPreferences sharedPreference, SharedPreferences.Editor editor){
        String app_id = null;
        if(sharedPreference.contains("app_id")){
            app_id = sharedPreference.getString("app_id", null);
        }else{
            editor.putString("app_id", UUID.randomUUID().toString());
            editor.commit();
            app_id = sharedPreference.getString("app_id", null);
        }
return  app_id;
    }
}
