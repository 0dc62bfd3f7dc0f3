package cyrafen.mymusicplayer;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Keeps one string in its own private file, apart from "replay.txt". AllMusicFragment uses it as
 * the flag that lets the media store scan run once per process.
 */
public class ReadWriteFile {

    /**
     * Returns the stored string, or "" when the file is missing or can't be read.
     */
    public String readFromFile(Context context) {
        String ret = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.openFileInput("data.txt")));
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            // readLine drops the line breaks, so a stored "a\nb" reads back as "ab".
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            bufferedReader.close();
            ret = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.e("ReadWriteFile", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("ReadWriteFile", "Can not read file: " + e.toString());
        }
        return ret;
    }

    /**
     * Replaces the stored string with data.
     */
    public void writeToFile(String data, Context context) {
        try {
            // MODE_PRIVATE without MODE_APPEND truncates the file, so each write replaces the
            // whole value.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("data.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            // Closing flushes the writer; the data is only certain to be in the file after this
            // call.
            outputStreamWriter.close();
        } catch (IOException e) {
            // A failure is only logged; callers get no signal.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
