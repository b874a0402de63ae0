/*
 * onStart runs on the main thread before the fetch, doInBackground reads the first URL and parses
 * it off that thread, and onPostExecute hands the result code and list to onEnd back on the main
 * thread.
 */
package in.radios.utils;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.radios.models.ItemRadio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads a station list (a JSON array of stations) in the background. onEnd gets "1" and the
 * stations, or "0" and an empty list when the request failed.
 */
public class RadioTask extends AsyncTask<String, String, String> {

    private RadioListListener listener;
    /**
     * Filled only on success and passed to onEnd either way, so after a failure the listener gets
     * it empty.
     */
    private ArrayList<ItemRadio> arrayList = new ArrayList<>();

    public interface RadioListListener {
        void onStart();

        void onEnd(String result, ArrayList<ItemRadio> itemRadio);
    }

    public RadioTask(RadioListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Both connect and each read wait at most 10000 ms; a timeout throws and the task
            // returns "0".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An HTTP error status makes getInputStream throw, which also ends in "0".
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            inputStream.close();
            // A body of JSON null parses to null and addAll then throws, so it counts as a failure
            // too.
            ArrayList<ItemRadio> items = new Gson().fromJson(body.toString("UTF-8"), new TypeToken<ArrayList<ItemRadio>>() {
            }.getType());
            arrayList.addAll(items);
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, arrayList);
    }
}
