package com.drabelia.android.scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Mode;
import com.drabelia.android.R;
import com.drabelia.android.ui.TrackedActionBarActivity;
import com.drabelia.android.util.VWLog;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Full screen camera preview that scans a QR code or a barcode.
 *
 * Started for a result with the extra "EXTRA_SCANNER_MODE" ({@link ScannerMode}). It ends with
 * RESULT_OK and "BARCODE_VALUE" holding the decoded text, or with RESULT_CANCELED and
 * "ERROR_MESSAGE" when scanning is impossible (no camera permission, camera error). Leaving with
 * back gives RESULT_CANCELED without data.
 *
 * While the camera is open the preview is captured as snapshots one after another; each one is
 * turned into a Bitmap and decoded with ZXing off the main thread until a code is found.
 */
public class BarcodeScannerActivity extends TrackedActionBarActivity {

    public enum ScannerMode { QR, BARCODE }

    public static final String EXTRA_SCANNER_MODE = "EXTRA_SCANNER_MODE";
    public static final String BARCODE_VALUE = "BARCODE_VALUE";
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    private static final String TAG = "vwork.BarcodeScanner";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /** Longest side of a snapshot; enough for a code filling part of the frame. */
    private static final int MAX_SNAPSHOT_SIZE = 1280;

    private CameraView cameraView;
    private ScannerMode mode = ScannerMode.BARCODE;
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Object requested = getIntent().getSerializableExtra(EXTRA_SCANNER_MODE);
        if (requested instanceof ScannerMode) {
            mode = (ScannerMode) requested;
        }

        cameraView = new CameraView(this);
        cameraView.setAudio(Audio.OFF);
        cameraView.setMode(Mode.PICTURE);
        cameraView.setSnapshotMaxWidth(MAX_SNAPSHOT_SIZE);
        cameraView.setSnapshotMaxHeight(MAX_SNAPSHOT_SIZE);
        cameraView.addCameraListener(new ScanListener());
        setContentView(cameraView);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /** The camera opens and closes with this activity's lifecycle from here on. */
    private void startCamera() {
        cameraView.setLifecycleOwner(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finishWithError(getString(R.string.permissions_barcode_scanner_requires_camera));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        decoder.shutdownNow();
    }

    private class ScanListener extends CameraListener {
        @Override
        public void onCameraOpened(@NonNull CameraOptions options) {
            takeSnapshot();
        }

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            VWLog.e(TAG, "Camera error", exception);
            finishWithError(exception.getMessage());
        }

        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            if (done) return;
            result.toBitmap(MAX_SNAPSHOT_SIZE, MAX_SNAPSHOT_SIZE, bitmap -> {
                if (bitmap == null) {
                    takeSnapshot();
                    return;
                }
                decodeInBackground(bitmap);
            });
        }
    }

    private void takeSnapshot() {
        if (!done && cameraView.isOpened() && !cameraView.isTakingPicture()) {
            cameraView.takePictureSnapshot();
        }
    }

    private void decodeInBackground(final Bitmap bitmap) {
        if (decoder.isShutdown()) return;
        decoder.execute(() -> {
            final String value = decode(bitmap, mode);
            runOnUiThread(() -> {
                if (value != null) {
                    finishWithValue(value);
                } else {
                    takeSnapshot();
                }
            });
        });
    }

    /**
     * Decodes the first code in the picture: only QR codes in QR mode, any supported 1D or 2D
     * format in barcode mode.
     *
     * @return the decoded text, or null when the picture holds no readable code
     */
    static String decode(Bitmap bitmap, ScannerMode mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result;
            if (mode == ScannerMode.QR) {
                result = new QRCodeReader().decode(binaryBitmap, hints);
            } else {
                result = new MultiFormatReader().decode(binaryBitmap, hints);
            }
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void finishWithValue(String value) {
        if (done) return;
        done = true;
        Intent data = new Intent();
        data.putExtra(BARCODE_VALUE, value);
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(@Nullable String message) {
        if (done) return;
        done = true;
        Intent data = new Intent();
        data.putExtra(ERROR_MESSAGE, message);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
