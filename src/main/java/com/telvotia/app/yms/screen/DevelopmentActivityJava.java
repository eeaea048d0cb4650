/*
 * Shows the development layout and at once opens ScanQrDialog as a non-cancelable dialog fragment
 * whose "paymenttype" argument is 1.
 */
package com.telvotia.app.yms.screen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.inqueue.ScanQrDialog;

import com.telvotia.app.yms.R;

public class DevelopmentActivityJava extends AppCompatActivity implements ScanQrDialog.PaymentStatusListener{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_development_java);

    ScanQrDialog paymentQRCodeDialogFragment = ScanQrDialog.newInstance();
    paymentQRCodeDialogFragment.setCancelable(false);
    int paymentType = 1;
    Bundle bundle = new Bundle();
    bundle.putInt("paymenttype", paymentType);
    paymentQRCodeDialogFragment.setArguments(bundle);
    // The tag lookup skips a second copy when the fragment manager already holds one, such as
    // after the activity is recreated and restores the earlier dialog.
    if (getSupportFragmentManager().findFragmentByTag("PaymentDialogFragment") == null) {
      paymentQRCodeDialogFragment.show(getSupportFragmentManager(), "PaymentDialogFragment");
    }


  }


}
