/*
 * Stand-in for the image library: an image view that shows its controller's image, a bundled
 * drawable (res:/ID) at once, a picture from a URL loaded off the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller newController) {
        if (newController == controller) {
            return;
        }
        controller = newController;
        if ("res".equals(newController.uri.getScheme())) {
            setImageResource(Integer.parseInt(newController.uri.getLastPathSegment()));
            return;
        }
        setImageDrawable(null);
        // Every new controller fetches its image again: this stub keeps no image cache, unlike
        // Fresco's pipeline.
        new Thread(() -> {
            try (InputStream in = new URL(newController.uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> {
                    if (controller == newController) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (IOException ex) {
                Log.w("SimpleDraweeView", "Can't load " + newController.uri, ex);
            }
        }).start();
    }

    /** What the view shows: the image at uri. */
    public static final class Controller {
        public final Uri uri;

        public Controller(Uri uri) {
            this.uri = uri;
        }
    }
}
