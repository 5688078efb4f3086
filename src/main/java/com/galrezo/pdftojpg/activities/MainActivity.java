/*
 * Runs the app's home screen: it shows a native ad card, preloads a shared interstitial ad, and
 * sends taps to file selection, the generated-images screen, settings, rating, sharing and a
 * more-options sheet. File selection and the generated-images screen both need storage access,
 * checked through AppConstants with an API 30 or an API 19 variant. A missing grant leads either
 * to the all-files-access settings screen or to a runtime permission request, and isGeneratedClick
 * records which entry point should resume once access is granted. openPasswordDialog checks a
 * typed PDF password with Pdfium, then openDialog offers viewing or conversion, and
 * openFolderNameDialog hands a PdftoImageModel plus the password to ConvertImageActivity. The
 * static interstitial fields let other activities show the ad through BackPressedAd and get
 * control back through an adBackScreenListener.
 */
package com.galrezo.pdftojpg.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.databinding.ActivityMainBinding;
import com.galrezo.pdftojpg.databinding.ErrorDialogBinding;
import com.galrezo.pdftojpg.databinding.PasswordDialogBinding;
import com.galrezo.pdftojpg.models.PdftoImageModel;
import com.galrezo.pdftojpg.utils.AdConstants;
import com.galrezo.pdftojpg.utils.AppConstants;
import com.galrezo.pdftojpg.utils.AppPref;
import com.galrezo.pdftojpg.utils.BetterActivityResult;
import com.galrezo.pdftojpg.utils.adBackScreenListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    CardView cardMainNative;
    /**
     * Holds the alert built by showAlert so that its OK button can dismiss it; each showAlert call
     * replaces it.
     */
    private AlertDialog mDialog;
    ImageView fabSelectFile;
    CardView rlGenerated, rlSetting, rlUserGuide,cardMore, rlShare, cardPro;
    /**
     * Empty until onCreate builds the store listing address from the package name; shareapp and
     * both rating dialogs read it, so they rely on onCreate having run.
     */
    String playStoreUrl = "";
    /**
     * Shared title for both rating dialogs.
     */
    String title = "Support us by giving rate and your precious review !!\nIt will take few seconds only.";
    /**
     * Request code for the file-picking flow; the generated-images flow uses
     * AppConstants.REQUEST_CODE_PDF so the result handler can tell them apart.
     */
    public static final int REQUEST = 100;
    /**
     * Requested again when a denied permission may still show a rationale, under the same request
     * code as the first request.
     */
    private String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Result of the most recent storage-access check, overwritten on each tap of the two gated
     * cards.
     */
    boolean permissionNotify;
    /**
     * Static so that the static LoadAd can build ad requests; it is assigned in onCreate before
     * LoadAd runs and keeps a reference to this activity.
     */
    static Context mainContext;
    /**
     * Listener from the latest BackPressedAd call; BackScreen notifies it after an interstitial
     * closes or fails to show.
     */
    private static adBackScreenListener mAdBackScreenListener;
    /**
     * The interstitial ready to show, or null when none is loaded; it is set on load and cleared
     * when the ad shows or fails to load or show.
     */
    private static InterstitialAd admob_interstitial;
    /**
     * Native ad currently on screen; when a new ad replaces it, the old one is destroyed first.
     */
    private NativeAd nativeAd;
    FrameLayout fl_adplaceholder;
    Context context;
    /**
     * One Dialog created in onCreate and reused by openPasswordDialog, which replaces its content
     * view on every call.
     */
    Dialog dialog;
    ActivityMainBinding binding;
    /**
     * URI of the PDF whose password is being checked; the OK handler in openPasswordDialog reads
     * it.
     */
    Uri pdfUri;
    /**
     * Records which exception the password check hit; it is reset to empty before each check, and
     * empty means the document opened.
     */
    String flag = "";
    FrameLayout nativeShimmer;

    /**
     * Created while the activity is constructed; it launches an intent and passes the result to
     * the callback given with that launch, as showPermissionNotifyDialog does.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    /**
     * Tells the settings-screen callback in showPermissionNotifyDialog whether to resume with the
     * generated-images screen (true) or the file list (false).
     */
    boolean isGeneratedClick = false;
    ArrayList<Uri> uriArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Must be assigned before LoadAd on the next lines, because LoadAd reads mainContext to
        // check the ad-free flag and to load the ad.
        mainContext = this;
        context = this;
        // refreshAd reads context, which is why the context assignment comes first.
        refreshAd();
        LoadAd();
        // Single dialog instance kept for openPasswordDialog.
        dialog = new Dialog(context);

        // Store listing address derived from the package name; used in the share text and as the
        // rating dialogs' store link.
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

        fabSelectFile = findViewById(R.id.fabSelectFile);

        rlGenerated = findViewById(R.id.rlGenerated);
        rlSetting = findViewById(R.id.rlSetting);
        rlUserGuide = findViewById(R.id.rlUserGuide);
        rlShare = findViewById(R.id.rlShare);
        cardPro = findViewById(R.id.cardPro);
        cardMore = findViewById(R.id.cardMore);

        fabSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the file-list path so that a later grant from the settings screen
                // continues to selectFie.
                isGeneratedClick = false;
                // On Android 11 and later access means all-files access; earlier versions check
                // the runtime storage permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    permissionNotify = AppConstants.checkStoragePermissionApi30(context);
                else
                    permissionNotify = AppConstants.checkStoragePermissionApi19(context);

                if (permissionNotify == false) {
                    // On API 30+ the user is sent through the explanation dialog to system
                    // settings; on API 23 to 29 a runtime request with REQUEST is made, and
                    // onRequestPermissionsResult then continues to selectFie; below API 23 neither
                    // branch runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        openDialogPermission();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST);
                    }
                } else {
                    selectFie();
                }
            }
        });

        rlGenerated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the generated-images path for the settings-screen callback.
                isGeneratedClick = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    permissionNotify = AppConstants.checkStoragePermissionApi30(context);
                else
                    permissionNotify = AppConstants.checkStoragePermissionApi19(context);

                if (permissionNotify == false) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        openDialogPermission();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Uses REQUEST_CODE_PDF so that onRequestPermissionsResult opens
                        // GeneratedImagesActivity rather than the file list.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, AppConstants.REQUEST_CODE_PDF);
                    }
                } else {
                    // Cleared before each visit made from this tap; the settings-screen and
                    // permission-result paths open the same screen without clearing it.
                    AdConstants.adImageShown = false;
                    // CLEAR_TOP reuses an instance already in the task and drops the activities
                    // above it, instead of stacking a second copy.
                    startActivity(new Intent(MainActivity.this, GeneratedImagesActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });

        rlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingDialog();
            }
        });

        rlUserGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the view id, this opens the threshold-5 rating dialog.
                showRatingDialogAction();
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareapp();
            }
        });

        cardPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,AppPurchaseActivity.class));
            }
        });

        cardMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreDialog();
            }
        });
    }

    /**
     * Loads one AdMob native ad and places it in flPlaceHolder in place of the shimmer; ad-free
     * users get the card hidden and no request is made, and a failed load also hides the card.
     */
    public void refreshAd() {
        if(AppPref.getIsAdfree(context)){
            binding.cardNative.setVisibility(View.GONE);
            return;
        }

        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, AdConstants.AD_Native);

            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                            // The load callback can arrive after the activity is gone; the ad is
                            // then destroyed and no views are touched.
                            if (isDestroyed()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // You must call destroy on old ads when you are done with them,
                            // otherwise you will have a memory leak.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;

                            if (nativeAd != null) {

                                try {
                                    // Inflated without a parent; populateMedium fills the asset
                                    // views before it is attached.
                                    NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_admob_native_medium, null);
                                    AdConstants.populateMedium(nativeAd, adView);
                                    binding.shimmerLayout.setVisibility(View.GONE);
                                    // Clearing the placeholder first keeps at most one ad view in
                                    // it if a second ad arrives.
                                    binding.flPlaceHolder.removeAllViews();
                                    binding.flPlaceHolder.addView(adView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    });

            // Video creatives start muted, and the AdChoices icon is placed at the top right.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    binding.cardNative.setVisibility(View.GONE);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {

        }

    }

    /**
     * Bottom sheet with rate, share, privacy and terms entries; each entry reuses a handler that
     * the options menu also uses.
     */
    private void openMoreDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_more);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));

        dialog.setCancelable(false);
        dialog.show();

        TextView txtRateUS, txtShare, txtPrivacy, txtTerms;
        txtRateUS = dialog.findViewById(R.id.txtRateUS);
        txtShare = dialog.findViewById(R.id.txtShare);
        txtPrivacy = dialog.findViewById(R.id.txtPrivacy);
        txtTerms = dialog.findViewById(R.id.txtTerms);

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtRateUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses showDialog, which respects the never-show flag, not the unconditional
                // showRatingDialogAction.
                showDialog();
            }
        });

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareapp();
            }
        });

        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy and terms addresses come from DisclosureActivity and are opened by
                // uriparse in an external viewer.
                uriparse(DisclosureActivity.strPrivacyUri);
            }
        });

        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uriparse(DisclosureActivity.strTermsUri);
            }
        });

        dialog.setCancelable(true);
    }

    /**
     * Bottom sheet for the output image format, stored as the AppPref PNG flag that
     * openFolderNameDialog later copies into the conversion model.
     */
    private void openSettingDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_setting);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));

        dialog.setCancelable(false);
        dialog.show();

        RadioButton rbJPG, rbPNG;
        rbJPG = dialog.findViewById(R.id.rbJPG);
        rbPNG = dialog.findViewById(R.id.rbPNG);

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Shows the stored choice; when the PNG flag is false, JPG is checked, so JPG is what a
        // user sees when no PNG choice is stored.
        if (AppPref.getIsPNG(this) == true) {
            rbJPG.setChecked(false);
            rbPNG.setChecked(true);
        } else {
            rbJPG.setChecked(true);
            rbPNG.setChecked(false);
        }

        // Each radio stores its choice at once and unchecks the other by hand, so exactly one
        // stays checked.
        rbJPG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPref.setIsPNG(MainActivity.this, false);
                rbPNG.setChecked(false);
            }
        });

        rbPNG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPref.setIsPNG(MainActivity.this, true);
                rbJPG.setChecked(false);
            }
        });

        dialog.setCancelable(true);
    }

    /**
     * Explains all-files access before sending the user to system settings, with an animated guide
     * loaded by Glide from a raw resource.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void openDialogPermission() {

        //Inflating the Layout
        View permissionView = getLayoutInflater().inflate(R.layout.dialog_permissions, null, false);

        final Dialog permissionDialog = new Dialog(context);
        permissionDialog.setContentView(permissionView);
        // Back and outside taps don't close it, so the user must pick one of the two buttons.
        permissionDialog.setCancelable(false);
        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        permissionDialog.show();

        ImageView imgPermission = permissionView.findViewById(R.id.imgPermission);
        CardView cardSave = permissionView.findViewById(R.id.cardSave);
        CardView cardCancel = permissionView.findViewById(R.id.cardCancel);

        Glide.with(MainActivity.this)
                .load(R.raw.permission_switch)
                .into(imgPermission);

        cardSave.setOnClickListener(v -> {
            permissionDialog.dismiss();
            showPermissionNotifyDialog();
        });

        cardCancel.setOnClickListener(v -> {
            permissionDialog.dismiss();
            // Declining closes the home screen entirely.
            finish();
        });
    }

    /**
     * Opens the system all-files-access page for this package and, on return, checks the grant
     * again instead of trusting the result code.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void showPermissionNotifyDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Uri uri = Uri.parse("package:com.galrezo.pdftojpg");
            final Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
            activityLauncher.launch(intent, result -> {
                // Still not granted: the explanation dialog reopens, so the user loops until
                // access is granted or they cancel, which finishes the activity.
                if (!AppConstants.checkStoragePermissionApi30(context)) {
                    openDialogPermission();
                } else {
                    // Resumes whichever entry point started the flow, as recorded in
                    // isGeneratedClick.
                    if (isGeneratedClick) {
                        startActivity(new Intent(this, GeneratedImagesActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        selectFie();
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST);
        }
    }

    /**
     * Opens the file list; the method name is kept as written.
     */
    private void selectFie() {
        startActivity(new Intent(this, FileListActivity.class));
    }

    /**
     * Lets the user either view the PDF or convert it; pdfPassword, possibly empty, is carried on
     * to the conversion step.
     */
    public void openDialog(Uri sourceUri, String pdfPassword) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_selection);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));

        TextView txtView, txtConvert;
        txtView = dialog.findViewById(R.id.txtView);
        txtConvert = dialog.findViewById(R.id.txtConvert);


        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // API 30 and above use the variant that also sets
                // DocumentsContract.EXTRA_SHOW_ADVANCED on the view intent.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    openFileAbove29(sourceUri);
                } else {
                    openFile(sourceUri);
                }
            }
        });

        txtConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the folder dialog opens, so only one of the two is on screen.
                dialog.dismiss();
                openFolderNameDialog(sourceUri, pdfPassword);
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Asks for an output folder name, rejects blank or already-used names, and then starts
     * ConvertImageActivity with the model and the password.
     */
    private void openFolderNameDialog(Uri sourcePath, String pdfPassword) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_imagefolder);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT);

        final EditText folderName;
        ImageView imgClose;
        LinearLayout save;
        folderName = dialog.findViewById(R.id.foldername);
        imgClose = dialog.findViewById(R.id.imgClose);
        save = dialog.findViewById(R.id.save);


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming means a name made only of spaces counts as empty.
                if (folderName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter folder name", Toast.LENGTH_SHORT).show();
                } else {

                    // A folder counts as existing only if MediaStore already indexes images under
                    // it; see isFolderExists.
                    boolean isFolderExists = isFolderExists(folderName.getText().toString());
                    if (isFolderExists) {
                        Toast.makeText(getApplicationContext(), "Folder Exists.", Toast.LENGTH_SHORT).show();
                    } else {
                        Uri destinationPath = Uri.parse("test");
                        // The model carries the source URI string, a destination string, the
                        // current PNG flag and the folder name; ConvertImageActivity receives it
                        // as a parcelable extra.
                        PdftoImageModel pdftoImageModel = new PdftoImageModel(sourcePath.toString(),destinationPath.toString()
                                , AppPref.getIsPNG(getApplicationContext()), folderName.getText().toString());
                        Intent intent = new Intent(MainActivity.this, ConvertImageActivity.class);
                        intent.putExtra(AppConstants.PDF_TO_IMAGE_MODEL, pdftoImageModel);
                        intent.putExtra("pdfPassword", pdfPassword);
                        // CLEAR_TOP keeps a single ConvertImageActivity in the task if one is
                        // already open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dialog.dismiss();
                        startActivity(intent);
                    }
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Checks MediaStore for images whose relative path contains the app's folder under Downloads;
     * for example, the name Scans gives the pattern %Download/PDFtoJPG/Scans/%, which matches any
     * depth before and after it.
     */
    private boolean isFolderExists(String foldername) {
        Uri pathUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The name goes straight into a LIKE pattern, so a percent sign or underscore in it acts
        // as a wildcard.
        String[] _searchpath = new String[]{"%" + Environment.DIRECTORY_DOWNLOADS + "/PDFtoJPG/" + foldername + "/%"};
        String[] _projection = new String[]{MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(pathUri, _projection, "relative_path like ? ", _searchpath, null);
        // A null cursor means the query could not run, and the folder is then treated as new.
        if (cursor == null) {
            return false;
        }
        // Only the row count is used; the projected columns are never read.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Opens the PDF in an external viewer through a chooser, granting it read access to the
     * content URI and keeping it out of the back stack.
     */
    public void openFile(Uri path) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.setDataAndType(path, "application/pdf");
        Intent intent = Intent.createChooser(target, "Open File");
        // Without any PDF viewer installed, startActivity throws ActivityNotFoundException, which
        // is caught here.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as openFile, with the advanced-storage extra added to the view intent.
     */
    public void openFileAbove29(Uri path) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.putExtra(DocumentsContract.EXTRA_SHOW_ADVANCED, true);
        target.setDataAndType(path, "application/pdf");
        Intent intent = Intent.createChooser(target, "Open File");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles both runtime requests the same way: a denial that can no longer show a rationale
     * shows the alert and stops; otherwise rationale denials trigger one more request, and a full
     * grant resumes the matching screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A switch with equal case constants would not compile, so REQUEST and REQUEST_CODE_PDF
        // are distinct values.
        switch (requestCode) {
            case REQUEST: {
                boolean permission = false, showRationale = false;
                // Example: results WRITE denied with rationale and READ granted give showRationale
                // true and permission false, so both permissions are requested again.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // The rationale check returns false once the user has chosen not to be
                        // asked again, which sends control to the alert.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? shouldShowRequestPermissionRationale(permissions[i]) : false) {
                            showRationale = true;
                        } else {
                            showAlert(REQUEST);
                            permission = true;
                            break;
                        }
                    }
                }
                // An empty grantResults, as when the request is interrupted, does nothing.
                if (!permission && grantResults.length > 0) {
                    if (showRationale) {
                        ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, REQUEST);
                    } else
                        selectFie();
                }
                break;
            }

            // Same walk as above, but a full grant opens GeneratedImagesActivity.
            case AppConstants.REQUEST_CODE_PDF: {
                boolean permissionStorage = false, showRationale = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? shouldShowRequestPermissionRationale(permissions[i]) : false) {
                            showRationale = true;
                        } else {
                            showAlert(AppConstants.REQUEST_CODE_PDF);
                            permissionStorage = true;
                            break;
                        }
                    }

                }
                if (!permissionStorage && grantResults.length > 0) {
                    if (showRationale) {
                        ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, AppConstants.REQUEST_CODE_PDF);
                    } else
                        startActivity(new Intent(this, GeneratedImagesActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            }
        }
    }

    /**
     * Modal notice telling the user to enable the permission in settings; back and outside taps
     * don't close it, only OK.
     */
    private void showAlert(int requestCode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("This application requires permission. Please ensure that this is enabled in ic_settings, then press the back button to continue");
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        mDialog = alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Every handled item still falls through to super, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {


            case R.id.nav_settings:
                startActivity(new Intent(this, SettingActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.rateus:
                showDialog();
                break;

            case R.id.share:
                shareapp();
                break;

            case R.id.privarcypolicy:
                uriparse(DisclosureActivity.strPrivacyUri);
                break;

            case R.id.termsofService:
                uriparse(DisclosureActivity.strTermsUri);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares a plain-text blurb followed by the store address through a chooser; any failure is
     * only logged.
     */
    private void shareapp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "PDF to JPG Converter");
            String shareMessage = "PDF to JPG Converter" + "\n\n" +
                    "- Simple and Easy to use.\n\n" +
                    "- Conversion happens within couple of milliseconds with good image quality.\n\n";
            shareMessage = shareMessage + playStoreUrl;
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }

    /**
     * Sends feedback by email with device manufacturer, model and Android release appended to the
     * message.
     */
    public void EmailUs(String message) {
        try {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;

            // The mailto selector limits the chooser to email apps, while the main intent carries
            // the recipient, subject and body extras.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Your Suggestion" + " - " +
                    getResources().getString(R.string.app_name) + "(" + getPackageName() + ")");
            message = message + "\n\nDevice Manufacturer : " + manufacturer + "\n" +
                    "Device Model : " + model + "\n" +
                    "Android Version : " + Build.VERSION.RELEASE + "\n" +
                    "App Version : 1.33";
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setSelector(selectorIntent);
            startActivity(intent);
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }

    /**
     * Rating prompt with threshold 4; it is skipped with a toast once the never-show flag is set,
     * and submitting its form emails the feedback and records a rating action.
     */
    public void showDialog() {
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .session(1)
                .title(title)
                .threshold(4)
                .icon(getResources().getDrawable(R.mipmap.ic_launcher))
                .titleTextColor(R.color.colorDark)
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.white)
                .negativeButtonTextColor(R.color.colorPrimary)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarBackgroundColor(R.color.ratingBarBackgroundColor)
                .ratingBarColor(R.color.ratingBarColor)
                .playstoreUrl(playStoreUrl)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {

                        EmailUs(feedback);
                        AppPref.setIsRateusAction(MainActivity.this, true);
                    }
                }).build();

        // Only showRatingDialogAction's form submission sets this flag in the shown code.
        if (AppPref.isNeverShowRatting(this)) {
            Toast.makeText(this, "Already Submitted", Toast.LENGTH_SHORT).show();
        } else {

            ratingDialog.show();
        }

    }

    /**
     * Same prompt with threshold 5, shown without checking the never-show flag; its form
     * submission sets both the never-show and rating-action flags, which silences showDialog and
     * the back-press prompt.
     */
    public void showRatingDialogAction() {
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .session(1)
                .threshold(5)
                .title(title)
                .icon(getResources().getDrawable(R.mipmap.ic_launcher))
                .titleTextColor(R.color.colorDark)
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.white)
                .negativeButtonTextColor(R.color.colorPrimary)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.ratingBarColor)
                .ratingBarBackgroundColor(R.color.ratingBarBackgroundColor)
                .playstoreUrl(playStoreUrl)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        EmailUs(feedback);
                        AppPref.setNeverShowRatting(MainActivity.this, true);
                        AppPref.setIsRateusAction(MainActivity.this, true);
                    }
                }).build();
        ratingDialog.show();

    }

    /**
     * Opens the address in an external viewer as a separate document task that stays out of
     * history; a missing handler is ignored.
     */
    public void uriparse(String str) {
        Uri uri = Uri.parse(str);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }
    /**
     * Loads one interstitial into the static slot unless the user is ad-free; the callback
     * attached to each loaded ad drives what happens after it shows.
     */
    public static void LoadAd() {
        try {
            if (AppPref.getIsAdfree(mainContext))
                return;

            Log.d("Loadad", "called");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Clearing the ad before BackScreen makes BackScreen start a fresh load when
                    // the limit allows it.
                    admob_interstitial = null;
                    BackScreen();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dismissal hands control back to the waiting screen and may start the next
                    // load.
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    admob_interstitial = null;
                }
            };

            AdRequest adRequest = new AdRequest.Builder().build();
            // Both the load and the later callbacks use mainContext, so onCreate must run first.
            InterstitialAd.load(mainContext, AdConstants.AD_Full, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    admob_interstitial = interstitialAd;
                    admob_interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    admob_interstitial = null;
                    super.onAdFailedToLoad(loadAdError);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Notifies the waiting screen, then reloads only when no ad is held and fewer ads have been
     * shown than the limit; for example, with adLimit 3 a reload happens at adCount 2 but not at
     * adCount 3.
     */
    private static void BackScreen() {
        if (mAdBackScreenListener != null) {
            mAdBackScreenListener.BackScreen();
        }

        if (AdConstants.adCount < AdConstants.adLimit) {
            if (admob_interstitial == null) {
                LoadAd();
            }
        }
    }

    /**
     * Shows the held interstitial over the given activity, and the listener runs after dismissal
     * or failure; with no ad ready, the listener runs at once.
     */
    public static void BackPressedAd(Activity activity, adBackScreenListener screenListener) {
        mAdBackScreenListener = screenListener;
        if (admob_interstitial != null) {
            try {
                // If show throws, BackScreen runs here, and adCount is still incremented below
                // because an ad was held.
                admob_interstitial.show(activity);
            } catch (Exception e) {
                BackScreen();
            }
            AdConstants.adCount++;
        } else {
            BackScreen();
        }

    }

    /**
     * The first back press ever shows showDialog and sets the rate-us flag; after that, while no
     * rating action is recorded and SplashActivity.isRate is true, one press shows
     * showRatingDialogAction; otherwise the activity closes normally.
     */
    @Override
    public void onBackPressed() {
        if (!AppPref.IsRateUS(this)) {
            // Clearing isRate limits the prompts to one until SplashActivity sets it again.
            SplashActivity.isRate = false;
            showDialog();
            AppPref.setIsRateUS(this, true);
        } else if (!AppPref.isRateAction(this) && SplashActivity.isRate) {
            SplashActivity.isRate = false;
            showRatingDialogAction();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Plain notice shown when the PDF could not be opened for the password check; only its OK
     * button closes it.
     */
    private void openErrorDialog() {
        ErrorDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.error_dialog, null, false);
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(dialogBinding.getRoot());

        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        dialogBinding.llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for the PDF password and checks it by opening the document with Pdfium before moving on
     * to openDialog.
     */
    public void openPasswordDialog(Uri imagepath) {
        pdfUri = imagepath;
        PasswordDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.password_dialog, null, false);

        // The shared dialog gets a new binding each time, so a reopened prompt starts with an
        // empty field.
        dialog.setContentView(dialogBinding.getRoot());

        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        dialogBinding.llOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                flag = "";
                // The descriptor is closed by try-with-resources whether the check passes or
                // fails.
                PdfiumCore pdfiumCore = new PdfiumCore(context);
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(pdfUri, "r")) {
                    // Opening the document with the typed password is only a check; the document
                    // is closed again, and the password is passed on to the conversion step.
                    pdfiumCore.closeDocument(pdfiumCore.newDocument(pfd, dialogBinding.password.getText().toString()));
                } catch (PdfPasswordException e) {
                    // A wrong password reopens the prompt for the same URI and returns, so the
                    // branch below is not reached on this path.
                    openPasswordDialog(pdfUri);
                    flag = "PdfPasswordException";
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    flag = "FileNotFoundException";
                } catch (IOException e) {
                    e.printStackTrace();
                    flag = "IOException";
                }

                // Only an I/O failure leads to the error dialog; an empty flag means the document
                // opened and the typed password is passed on.
                if (flag.equalsIgnoreCase("PdfPasswordException")) {
                    openPasswordDialog(pdfUri);
                } else if (flag.equalsIgnoreCase("IOException") ||
                        flag.equalsIgnoreCase("FileNotFoundException")) {
                    openErrorDialog();
                } else {
                    openDialog(pdfUri, dialogBinding.password.getText().toString());
                }
            }
        });

        dialogBinding.llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }
}
