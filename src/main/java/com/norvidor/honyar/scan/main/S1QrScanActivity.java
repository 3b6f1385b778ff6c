/*
 * Works in two steps: the button opens the system picker for any image with request code 1, and
 * onActivityResult decodes the chosen image into a Bitmap and runs ZXing's QR reader over its
 * pixels. On success it starts S1HomeActivity with the text as the INTENT_ACTION extra and closes
 * itself; a failure shows a not-found toast and keeps this screen open.
 */
package com.norvidor.honyar.scan.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import java.io.InputStream;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.TitleActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * Reads the QR code of new sensors from a picture of it (an image the user picks) and hands the
 * text to the alarm host's home screen (INTENT_ACTION), which adds the sensors.
 */
public class S1QrScanActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_qr_scan_layout);
		setTitle(R.string.s1_scan_qr, R.color.white);
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		findViewById(R.id.btn_pick_image).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick, and a result without a content uri.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String code = null;
		// Any failure here leaves code null: a stream that is not an image makes decodeStream
		// return null, so decode throws on getWidth, and a picture without a QR code makes the
		// reader throw.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			code = decode(BitmapFactory.decodeStream(in));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (code == null) {
			CommonUnit.toastShow(this, R.string.s1_qr_not_found);
			return;
		}
		Intent intent = new Intent(this, S1HomeActivity.class);
		intent.putExtra("INTENT_ACTION", code);
		startActivity(intent);
		finish();
	}

	/** The text of the QR code in the picture; throws when there is none. */
	private String decode(Bitmap bitmap) throws Exception {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row by row, so a large photo needs width * height ints in memory
		// at once.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
	}

}
