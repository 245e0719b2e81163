/*
 * Shows one image full screen, taken from either a local File or a URL passed in the launching
 * intent. onCreate reads the file and fileUrl extras first, then initResource chooses the source
 * and fills the ImageView, then initToolbar makes the back icon call finish(). A local file with
 * no URL is decoded with BitmapFactory and a URL with no file is loaded through Glide; when both
 * or neither are given, nothing is displayed.
 */
package com.zaldeza.accnew;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaldeza.accnew.Services.NetworkConnection;

import java.io.File;

public class ViewImageActivity extends AppCompatActivity{
    NetworkConnection networkConnection;
    Activity activity;
    File file;
    Bitmap bitmap;
    String fileUrl;
    private WebView picView;
    private ImageView imagePic;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_file_layout);
        activity = this;
        networkConnection = new NetworkConnection(activity);
        // With no extras at all, file and fileUrl stay null and the screen stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            file = (File) getIntent().getSerializableExtra("file");
            fileUrl = extras.getString("fileUrl");
        }
        // This must run after the extras are read, because it branches on file and fileUrl.
        initResource();
        initToolbar();
    }

    private void initToolbar() {
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        back = (ImageView) toolbar.findViewById(R.id.ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private Bitmap getBitMapData(File file) {
        // decodeFile returns null when the file cannot be decoded, and setImageBitmap(null) then
        // leaves the view blank. The image is decoded at full size, with no sampling.
        return BitmapFactory.decodeFile(file.getPath());
    }


    private void initResource() {
        picView = (WebView) findViewById(R.id.pic_view);
        picView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        imagePic = (ImageView) findViewById(R.id.imagePic);
        // Both views start hidden, and only the chosen branch makes imagePic visible.
        imagePic.setVisibility(View.GONE);
        picView.setVisibility(View.GONE);
        // A local file without a URL is decoded directly; otherwise the URL is loaded with Glide
        if (file != null && (fileUrl == null || fileUrl.equalsIgnoreCase(""))) {
            imagePic.setVisibility(View.VISIBLE);
            bitmap = getBitMapData(file);
            imagePic.setImageBitmap(bitmap);
        } else {
            if (file == null && fileUrl != null && !fileUrl.equalsIgnoreCase("")) {
                imagePic.setVisibility(View.VISIBLE);
                // thumbnail(0.5f) shows a half-resolution version while the full image loads. The
                // same mipmap is used while loading and on failure, and ALL caches both the
                // downloaded source and the resized result on disk.
                Glide.with(activity).load(fileUrl).thumbnail(0.5f).placeholder(R.mipmap.image).error(R.mipmap.image).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(imagePic);
            }
        }
    }
}
