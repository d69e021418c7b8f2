/*
 * Base activity for the reader. On each resume it sets fullscreen and portrait. When it finishes,
 * it sends the book id and position stored by setHandler to the stored Handler as a message with
 * what 333, with the id in obj and the position in arg1.
 */
package cn.garvitix.wanxue.ycreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class BaseReaderActivity extends Activity {

    protected void onResume() {
        super.onResume();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void finish() {
        super.finish();
        if(handler != null) {
            Message message = Message.obtain();
            message.obj = id;
            message.arg1 = index;
            message.what = 333;
            handler.sendMessage(message);
        }
    }

    /**
     * These fields are static, so the last setHandler call applies to every later finish of any
     * instance; nothing is sent while handler is null.
     */
    static Handler handler;
    static Long id;
    static int index;
    public static void setHandler(Handler h, Long bookId, int position) {
        handler = h;
        id = bookId;
        index = position;
    }

}
