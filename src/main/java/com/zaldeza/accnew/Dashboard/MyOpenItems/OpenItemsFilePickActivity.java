/*
 * Turns a camera shot or a file-manager choice into a file name and a File, and hands both to the
 * subclass's setFile. showBrowseDialog, reached through FileBrowseHost, starts the camera or a
 * chooser for any file type, each with its own request code. onActivityResult routes the result by
 * that code. File-manager results are sorted by path: empty, audio and video files clear the
 * attachment, images are first compressed into the media store, and other files are resolved from
 * their content or file URI.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;

import com.zaldeza.accnew.FileBrowseHost;
import com.zaldeza.accnew.ImageUtils;
import com.zaldeza.accnew.RealPathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the open-items action screens: the browse choice and the camera / file-manager result,
 * handled as ObservationDashboardActivity and LearningModuleActivity do, end in setFile.
 */
public abstract class OpenItemsFilePickActivity extends AppCompatActivity implements FileBrowseHost {
    /**
     * These request codes tie each started pick to its branch in onActivityResult.
     */
    private int CAMERA = 1, FILEMANAGER = 2;

    protected abstract void setFile(String fileName, File file);

    @Override
    public void showBrowseDialog(String mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("BROWSE");
        builder.setItems(new CharSequence[]{"Camera", "File Manager"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
                } else {
                    Intent target = new Intent();
                    target.setType("*/*");
                    target.setAction(Intent.ACTION_GET_CONTENT);
                    target.putExtra("return-data", true);
                    startActivityForResult(Intent.createChooser(target, "Complete action using"), FILEMANAGER);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result carries no data, nothing changes and setFile is not called.
        if (data == null) {
            return;
        }
        if (requestCode == FILEMANAGER) {
            getFilePath(data.getData());
        } else if (requestCode == CAMERA) {
            onCaptureImageResult(data);
        }
    }

    private void getFilePath(Uri uri) {
        if (uri == null) {
            return;
        }
        // Any exception is printed and swallowed, so a failed pick usually leaves the attachment
        // as it was.
        try {
            String path = RealPathUtil.getRealPath(uri, this);
            // An empty file, audio and video clear the attachment.
            if ("0.00 KB".equalsIgnoreCase(RealPathUtil.getFileSize(path))) {
                setFile("", null);
                return;
            }
            String file = new File(path).toString();
            // These checks look for the text anywhere in the path, not only at its end. A match
            // clears the attachment.
            if (file.contains(".wav") || file.contains(".mp3") || file.contains(".3gp") || file.contains(".mpg")
                    || file.contains(".mpeg") || file.contains(".mpe") || file.contains(".mp4") || file.contains(".avi")) {
                setFile("", null);
            } else if (file.contains("png") || file.contains("jpeg") || file.contains("jpg")) {
                // Images are compressed and stored in the media store; that copy is attached.
                Bitmap bitmap = ImageUtils.getInstant().getCompressedBitmap(path);
                // insertImage returns the new media-store URI as a string. That URI is resolved
                // back to a file path, and the name after the last slash is attached; for example,
                // "/a/b/123.jpg" gives "123.jpg".
                Uri stored = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null));
                String storedPath = getRealPathFromURI(stored);
                setFile(storedPath.substring(storedPath.lastIndexOf("/") + 1), new File(storedPath));
            } else {
                // Any other type is attached as the chosen file, without a copy.
                setRealPath(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DATA column, which holds the image's file path, from the first row. The finally
     * block closes the cursor even when reading throws.
     */
    private String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * The File always comes from RealPathUtil. For content URIs the name is the provider's
     * DISPLAY_NAME; for file URIs it is the file's own name. Any other scheme leads to no setFile
     * call.
     */
    private void setRealPath(Uri uri) {
        File file = new File(RealPathUtil.getRealPath(uri, this));
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                // A missing cursor or an empty result means setFile is not called.
                if (cursor != null && cursor.moveToFirst()) {
                    setFile(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)), file);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uri.toString().startsWith("file://")) {
            setFile(file.getName(), file);
        }
    }

    private void onCaptureImageResult(Intent data) {
        // The capture intent gets no output file, so only the thumbnail in "data" comes back.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses the thumbnail to JPEG at quality 90 in memory before it is written out.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The file is named by the current time in milliseconds, so captures taken at different
        // moments get different names.
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            destination.createNewFile();
            FileOutputStream fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when writing failed, so the File passed on may be empty or missing.
        setFile(destination.getName(), destination);
    }
}
