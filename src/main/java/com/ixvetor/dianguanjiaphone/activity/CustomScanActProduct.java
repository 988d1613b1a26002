/*
 * Sets up the same scanner as CustomScanAct on its own layout, without a result field. A
 * CaptureManager bound to the DecoratedBarcodeView is configured from the launching intent and
 * saved state, starts decoding in onCreate, and receives every lifecycle and save-state callback.
 * Torch changes are shown as toasts and recorded in torchOn.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;

public class CustomScanActProduct extends Activity implements DecoratedBarcodeView.TorchListener {

    private CaptureManager captureManager;
    DecoratedBarcodeView barcodeView;

    private boolean torchOn = false;

    /**
     * torchOn mirrors the last torch state reported to onTorchOn() or onTorchOff().
     */
    @Override
    public void onTorchOn() {
        Toast.makeText(this, "torch on", Toast.LENGTH_LONG).show();
        torchOn = true;
    }

    @Override
    public void onTorchOff() {
        Toast.makeText(this, "torch off", Toast.LENGTH_LONG).show();
        torchOn = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_customscan_product);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_custom);
        MyApplication.getInstance().addActivity(this);
        barcodeView.setTorchListener(this);

        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // Decoding starts only after the manager has read the intent and any saved state.
        captureManager.decode();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the barcode view first, and the default activity handling runs only
        // when the view does not handle them.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Only outState is forwarded, so the manager's state is kept in the ordinary bundle
        // whichever overload runs.
        captureManager.onSaveInstanceState(outState);
    }
}
