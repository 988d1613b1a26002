/*
 * Lets the user pick one JPEG or PNG image from the device, folder by folder. onCreate starts a
 * background MediaStore scan that records each image folder once, with its first image and its
 * file count, and keeps a running total and the folder holding the most images. When the scan ends
 * it messages the handler, which shows that fullest folder in the grid and builds the folder
 * popup. Tapping the bottom bar opens the popup, and picking a folder reloads the grid. "选择" needs
 * exactly one selected path: it either returns the path to the caller or passes it on to
 * ClipImageActivity.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.ImageSelectAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.bean.PhoneImageList;
import com.ixvetor.dianguanjiaphone.utils.DirectoryPopup;
import com.ixvetor.dianguanjiaphone.utils.Jump;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

//从相册选择图片
public class PhoneImageActivity extends Activity implements DirectoryPopup.OnDirectorySelectedListener{
    /**
     * The sum of every folder's file count. The scan thread writes it and showImages reads it.
     */
    int totalCount = 0;

    /**
     * Used only to size the folder popup to 70% of the screen height.
     */
    private int screenHeight;

    private ImageView backImage; //返回图标
    private TextView chooseView; //选择
    private LinearLayout titleLayout;

    private GridView imageGrid; //图片列表
    private TextView dirNameView; //文件夹名称
    private TextView imageCountView; //图片总数
    private RelativeLayout bottomBar; //底栏
    private LinearLayout backLayout;

    private DirectoryPopup dirPopup;

    private ImageSelectAdapter imageAdapter;

    private List<String> imageNames;
    private List<PhoneImageList> dirList = new ArrayList<>();
    /**
     * The cursor yields one row per image, so this set keeps each folder from being listed twice.
     * It is set to null once the scan ends.
     */
    private HashSet<String> scannedDirs = new HashSet<>();
    /**
     * Starts at 0, so a folder with no matching files can never become currentDir.
     */
    private int maxDirImageCount;
    private File currentDir;
    /**
     * Set only in showImages, from the adapter built there.
     */
    List<String> imagePaths;
    Bundle extras = new Bundle();
    /**
     * Taken from the "target" intent extra; it stays null if the extra is absent.
     */
    private String target;

    /**
     * The message value is not checked: any message builds the grid and then the popup. Returning
     * false lets the handler's default handling run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            showImages();
            initPopup();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // On KitKat and later the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_phone_image_layout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        if (getIntent().getExtras() != null){
            if (getIntent().getExtras().getString("target") != null) {
                target = getIntent().getExtras().getString("target");
            }
        }

        initViews();
        scanImages();
        bindPopupTrigger();
    }

    private void scanImages(){
        // Without mounted storage no scan runs and the handler never fires, so dirPopup stays null
        // and a tap on the bottom bar does nothing.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = PhoneImageActivity.this.getContentResolver();
                    // Only rows with MIME type image/jpeg or image/png are returned, in ascending
                    // order of modification time.
                    Cursor mCursor = mContentResolver.query(mImageUri,
                            null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[] { "image/jpeg", "image/png" },
                            MediaStore.Images.Media.DATE_MODIFIED);//按修改日期排序
                    String firstImage = null;

                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        if (firstImage == null)
                            firstImage = path;

                        // A path with no parent folder is skipped.
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null)
                            continue;
                        String dirPath = parentFile.getAbsolutePath();

                        PhoneImageList imageFolder = null;

                        // Example: three photos in one folder give three rows. Only the first row
                        // creates an entry; the other two hit continue. The folder's count
                        // therefore comes from listing the directory, not from counting rows.
                        if (scannedDirs.contains(dirPath)) {
                            continue;
                        } else {
                            scannedDirs.add(dirPath);
                            imageFolder = new PhoneImageList();
                            imageFolder.setDir(dirPath);
                            imageFolder.setFirstImagePath(path);//文件夹的第一张图片
                        }

                        // Matching is by file-name suffix and is case-sensitive, so names ending
                        // in ".JPG" are not counted.
                        String[] imageFiles = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".jpg")
                                        || filename.endsWith(".png")
                                        || filename.endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        });
                        int picSize;
                        if (imageFiles != null) {
                            picSize = imageFiles.length;
                        } else {
                            picSize = 0;
                        }
                        // Example: folders with 12 and 5 matching files give a total of 17.
                        totalCount += picSize;

                        imageFolder.setCount(picSize);
                        dirList.add(imageFolder);//封装文件夹，path以及所含图片数量

                        // The comparison is strict, so on a tie the folder found first stays
                        // current.
                        if (picSize > maxDirImageCount) {
                            maxDirImageCount = picSize;
                            currentDir = parentFile;//排来排去竟然拿所含图片最大的文件夹
                        }

                    }
                    mCursor.close();

                    // 扫描完成，辅助的HashSet也就可以释放内存了
                    scannedDirs = null;
                    handler.sendEmptyMessage(272);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showImages(){
        // currentDir is null when no scanned folder held a matching file.
        if (currentDir == null) {
            Toast.makeText(getApplicationContext(), "没有扫到照片哦", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Uses the same extension filter as the scan. The count shown is totalCount for all
        // folders, not this folder.
        String[] names = currentDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
            }
        });
        // list() returns null if the folder can't be read; that case becomes an empty grid.
        imageNames = names == null ? new ArrayList<String>() : Arrays.asList(names);
        imageAdapter = new ImageSelectAdapter(getApplicationContext(), imageNames,
                R.layout.grid_item, currentDir.getAbsolutePath());

        imagePaths = imageAdapter.getSelectedPaths();
            //选中的图片路径
        imageGrid.setAdapter(imageAdapter);
        imageCountView.setText(totalCount+"张");

    }
    //弹出文件夹选择图片！！！
    private void initPopup(){
        // Full-width popup at 70% of the screen height, so a 1920-pixel screen gives 1344 pixels.
        dirPopup = new DirectoryPopup(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(screenHeight * 0.7),dirList,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });//覆写点击空白，返回键之后的操作，取消半黑

        dirPopup.setOnDirectorySelectedListener(this);
    }

    private void initViews(){
        chooseView = (TextView) findViewById(R.id.tv_right);
        chooseView.setVisibility(View.VISIBLE);
        chooseView.setText("选择");
        titleLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backImage = (ImageView) findViewById(R.id.im_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageGrid = (GridView) findViewById(R.id.id_gridview);
        dirNameView = (TextView) findViewById(R.id.id_choose_dir);
        imageCountView = (TextView) findViewById(R.id.id_total_count);
        backLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottomBar = (RelativeLayout) findViewById(R.id.id_bottom_ly);

        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero selections or two or more both show the "pick one image" toast.
                if (imagePaths != null && imagePaths.size() == 1){
                    // For "ProductDetail", the path goes back to the caller with result code 11.
                    // Any other target opens ClipImageActivity with the same extras.
                    if (target.equals("ProductDetail")) {
                        extras.putString("url",imagePaths.get(0));
                        extras.putString("target",target);
                        // Removes the chosen path from the selection list once it has been copied
                        // into the extras.
                        imagePaths.remove(0);
                        Intent intent = new Intent();
                        intent.putExtras(extras);
                        setResult(11,intent);//注意，设置可以返回的值
                        finish();
                    }else {
                        extras.putString("url", imagePaths.get(0));
                        extras.putString("target", target);
                        imagePaths.remove(0);
                        Jump.toActivity(PhoneImageActivity.this, ClipImageActivity.class, extras);
                        finish();
                    }
                }else {
                    Toast.makeText(PhoneImageActivity.this, "请选择一张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindPopupTrigger(){
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup exists only after the scan has finished and the handler has run.
                if (dirPopup == null) return;
                dirPopup.setAnimationStyle(R.style.anim_popup_dir);
                dirPopup.showAsDropDown(bottomBar, 0, 0);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window to 0.3 while the popup is open; the dismiss listener set in
                // initPopup restores it to 1.0.
                lp.alpha = 0.3f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);

            }
        });
    }

    @Override
    public void onDirectorySelected(PhoneImageList phoneImageList) {
        // Does not update imagePaths, which still comes from the adapter built in showImages.
        currentDir = new File(phoneImageList.getDir());

        String[] names = currentDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg")
                        || filename.endsWith(".png")
                        || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }
        });
        // A folder that can't be listed shows as an empty grid.
        imageNames = names == null ? new ArrayList<String>() : Arrays.asList(names);


        imageAdapter = new ImageSelectAdapter(getApplicationContext(), imageNames,
                R.layout.grid_item, currentDir.getAbsolutePath());

        imageGrid.setAdapter(imageAdapter);
        // Shows this folder's stored count, whereas showImages shows the total for all folders.
        int count = phoneImageList.getCount();
        imageCountView.setText(count+"张");
        dirNameView.setText(phoneImageList.getName());

        // Dismissing the popup triggers its dismiss listener, which brings the window back to full
        // brightness.
        dirPopup.dismiss();

    }
}
