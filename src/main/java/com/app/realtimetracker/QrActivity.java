/*
 * Renders the link extra as a QR code bitmap above the same link in selectable text. A missing or
 * empty link closes the screen at once. generateQrCode turns a ZXing BitMatrix into a
 * black-and-white bitmap, and other code can call it as well.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.logger.Logger;

// Shows a monitoring link (extra "link") as a QR code
public class QrActivity extends AppCompatActivity {

    private static final String Tag = "RTT_QrActivity";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setTitle(R.string.add_link_qr);

        String link = getIntent().getStringExtra("link");
        // finish() does not stop onCreate, so the return is needed to skip building the views.
        if (link == null || link.length() == 0) {
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(30, 30, 30, 30);

        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        try {
            // A 512×512 code is requested. If encoding fails the error is logged and the image
            // view stays empty, while the text is still shown.
            image.setImageBitmap(generateQrCode(link, 512));
        } catch (WriterException e) {
            Logger.e(Tag, "QR code not created", e, false);
        }
        layout.addView(image);

        TextView text = new TextView(this);
        text.setText(link);
        text.setGravity(Gravity.CENTER);
        text.setTextIsSelectable(true);
        layout.addView(text);

        setContentView(layout);
    }

    /**
     * The bitmap takes its size from the matrix, which ZXing scales and pads to the requested
     * size. An empty text makes QRCodeWriter throw.
     */
    public static Bitmap generateQrCode(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The pixels are in row-major order: with width 512, the module at x=3, y=2 lands at index
        // 2*512+3 = 1027.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        // ARGB_8888 stores each int from the array, black for set modules and white for the rest.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
