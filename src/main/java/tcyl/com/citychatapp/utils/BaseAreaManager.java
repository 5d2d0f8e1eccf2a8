/*
 * Loads area data from the first line of the bundled area.txt asset, parses it with Gson into a
 * BaseArea, and caches it in a static field so later calls skip the asset read.
 */
package tcyl.com.citychatapp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tcyl.com.citychatapp.entityd.BaseArea;

public class BaseAreaManager {
    private BaseAreaManager(){}

    /**
     * Stays null until a read succeeds. After an IOException it is still null, so getBaseArea
     * returns null and the next call tries the asset again.
     */
    private static BaseArea baseArea = null;
    public static BaseArea getBaseArea(Context context){
        if(baseArea==null){
            try {
                AssetManager am = context.getAssets();
                InputStream inputStream = am.open("area.txt",Context.MODE_PRIVATE);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String str = bufferedReader.readLine();
                bufferedReader.close();

                baseArea = new Gson().fromJson(str,BaseArea.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baseArea;
    }
}
