package com.telvotia.app.yms.screen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans one code, returns its text under "result" with RESULT_OK, then closes.
 */
public class QRCodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {
	ZXingScannerView scanner;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		scanner = new ZXingScannerView(this);
		setContentView(scanner);                // Set the scanner view as the content view
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera whenever the screen leaves the foreground; onResume starts it again.
		scanner.stopCamera();         // Stop camera on pause
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is set before the camera starts, so the first scan has a receiver.
		scanner.setResultHandler(this); // Register ourselves as a handler for scan results.
		scanner.startCamera();          // Start camera on resume
	}

	@Override
	public void handleResult(Result rawResult) {
		Intent result = new Intent();
		result.putExtra("result", rawResult.getText());
		setResult(RESULT_OK, result);
		finish();
	}
}
