/*
 * Runs the profile step of registration: it inflates the register_3 layout, loads message texts,
 * and wires the picture, enter-app and optional show-password controls. Tapping the picture starts
 * an image chooser with request 12302. onActivityResult then tries an external crop activity with
 * request 12304 and otherwise scales and rotates the image itself. Both paths write
 * profile_picture.png to the storage directory, show a circular version and mark all metadata to
 * be sent. The listener classes use the view fields and static texts set in onCreateView, so those
 * must be filled before any listener runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class RegisterProfileFragment extends Fragment
{
    /**
     * Log tag passed to Session.logError and logDebug.
     */
    private static final String tag = RegisterProfileFragment.class.getName();
    /**
     * Static, so EnterAppClickListener reads them without an instance; onCreateView reloads them
     * each time the view is built.
     */
    protected static String enterAppText;
    protected static String nameTooShortText;
    protected static String nameTooLongText;

    /**
     * Set in onCreateView and read directly by the listener classes, so they are null until the
     * view exists.
     */
    protected ImageView profilePicture;
    protected Button enterAppButton;
    protected EditText friendlyNameField;
    protected LinearLayout passwordLayout;
    protected EditText passwordField;
    protected ImageButton showPasswordButton;

    /**
     * Returns the bitmap rotated by the orientation that getExifOrientation finds for filename. It
     * also overwrites the file of that name in the public DCIM directory with the rotated JPEG.
     * Any non-positive orientation returns source untouched and writes nothing.
     */
    protected Bitmap rotateBitmap(Bitmap source, String filename)
    {
        int orientation = getExifOrientation(filename);
        if (orientation > 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // For an orientation of 90, a 400x300 bitmap becomes 300x400; filtering is on for the
            // rotated pixels.
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);

            // A filename of img.jpg gives the DCIM public directory plus /img.jpg, written as JPEG
            // at quality 100.
            String path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + filename;
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(path);
                source.compress(Bitmap.CompressFormat.JPEG, 100,
                        fileOutputStream);
            }
            catch (Exception e)
            {
                // Write failures are only logged; the rotated bitmap is still returned.
                Session.logError(tag, "Saving Bitmap Error", e);
            }
            finally
            {
                // Null means the stream was never opened, so there is nothing to close.
                if (fileOutputStream != null)
                {
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (Exception e)
                    {
                        Session.logError(tag, "Saving Bitmap Error", e);
                    }
                }
            }

        }
        return source;
    }

    /**
     * Switches the field to visible text and the button to its active drawable;
     * ShowPasswordClickListener calls it.
     */
    protected void showPassword()
    {
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Moves the cursor after the last character so that editing continues at the end after the
        // type change.
        passwordField.setSelection(passwordField.getText().length());
        showPasswordButton.setBackgroundResource(DrawableIds.show_password_active);
    }

    /**
     * Opens a chooser for any image through ACTION_GET_CONTENT with request code 12302; when
     * MainActivity.canResolve reports no handler, nothing happens and no message is shown.
     */
    public void pickImage(View v)
    {
        Intent imagePickerIntent = new Intent();
        imagePickerIntent.setType("image/*");
        imagePickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        boolean showChooser = MainActivity.canResolve(imagePickerIntent);
        if (showChooser)
        {
            startActivityForResult(Intent.createChooser(imagePickerIntent,
                    StringResources.chooseImageText), 12302);
        }
    }

    /**
     * Returns true only when a crop activity was started with request 12304; false tells
     * onActivityResult to scale the image itself.
     */
    public boolean cropImage(String source)
    {
        boolean dispatched = false;

        //call the standard crop action intent (the user device may not support it)
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type
        cropIntent.setType("image/*");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(
                cropIntent, 0);
        int size = list.size();

        // With no match, the user sees a short toast and the method returns false.
        if (size == 0)
        {
            Toast.makeText(getActivity(), "Can not find image crop app",
                    Toast.LENGTH_SHORT).show();
        }
        else
        {

            cropIntent.setData(Uri.fromFile(new File(source)));
            // Asks for a square 300x300 result at aspect 1:1, scaled to fit.
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 300);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("scale", true);

            // The cropped bitmap comes back in the result extras under data, which the 12304
            // branch of onActivityResult reads.
            cropIntent.putExtra("return-data", true);

            if (size > 0)
            {
                // The first matching activity is targeted explicitly on a copy of the intent, so
                // no chooser appears even when several crop apps exist.
                Intent i = new Intent(cropIntent);
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(
                        res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, 12304);
                dispatched = true;
            }

        }

        return dispatched;
    }

    /**
     * Looks up the MediaStore orientation for a display name. It returns -2 for a null name and -1
     * when no row or no positive value is found. Otherwise it returns the first positive
     * orientation among rows ordered newest first.
     */
    protected int getExifOrientation(String imageUrl)
    {
        if (imageUrl == null)
        {
            Session.logDebug(tag, "No filename returned from the camera!");
            return -2;
        }
        try
        {
            // Blocks the calling thread for one second before querying; an interruption is logged
            // and the query still runs.
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            Session.logError(tag,
                    "Sleep error", e);
        }
        int result = -1;
        // Matches on display name alone and orders rows by DATE_ADDED descending, so among images
        // with the same name the newest is checked first.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.Media.DISPLAY_NAME},
                MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[]{imageUrl}, // imageURL may only contain here filename
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc");

        // A null cursor leaves the result at -1.
        if (cursor != null)
        {
            // imageUrl is just a filename, so this shouldn't occur but let's
            // just not forget this safety valve:
            if (cursor.getCount() == 0)
            {
                // no row found:
                result = -1; // -1 for default orientation.
            }
            else
            {
                // Rows with orientation 0 are skipped, so rows 0 then 90 give 90, while all zeros
                // keep -1, which rotateBitmap treats as no rotation.
                while (cursor.moveToNext())
                {
                    int orientation = cursor.getInt(0);
                    if (orientation > 0)
                    {
                        result = orientation;
                        break;
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Masks the field and restores the normal button drawable; it is called once from onCreateView
     * and then by ShowPasswordClickListener.
     */
    protected void hidePassword()
    {
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setSelection(passwordField.getText().length());
        showPasswordButton.setBackgroundResource(DrawableIds.show_password);

    }

    /**
     * Handles the image chooser result (12302) and the crop result (12304); resultCode is not
     * consulted, so only a null intent stops either branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 12302)
        {

            if (intent != null)
            {
                Uri originalUri = intent.getData();
                // The raw Uri path is the fallback; Session.getPathFromUri replaces it whenever it
                // resolves a path.
                String source = originalUri.getPath();
                String resolvedPath = Session.getPathFromUri(getActivity(),
                        originalUri);
                if (resolvedPath != null)
                {
                    source = resolvedPath;
                }
                if (Build.VERSION.SDK_INT >= 19)
                {
                    String realPath = Session.getPathFromUri(getActivity(),
                            originalUri);
                    if (realPath != null)
                    {
                        source = realPath;
                    }
                }
                // hasMemoryFor receives the file's byte length; a missing file has length 0.
                if (!MessagesActivity.hasMemoryFor(new File(source)
                        .length()))
                {

                    MainActivity.showFragmentAlert(this,
                            StringResources.notEnoughMemoryText);

                }
                else if (!cropImage(source))
                {

                    // Reached only when cropImage started no crop activity; when one was started,
                    // the picture arrives later in the 12304 branch.
                    Bitmap bitmap = DataUploadTask.decodeScaledBitmap(source,
                            200);
                    // The last path segment is the name passed to rotateBitmap, so
                    // /sdcard/DCIM/Camera/img.jpg gives img.jpg.
                    String parts[] = source.split("/");
                    String file = parts[parts.length - 1];
                    bitmap = rotateBitmap(bitmap, file);

                    // The old file is deleted first; when the write fails, the picture is not
                    // shown and metadata is not marked.
                    File cropped = new File(Constants.getStorageDirectory(),
                            "profile_picture.png");
                    if (cropped.exists())
                    {
                        cropped.delete();
                    }
                    try
                    {
                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                        byte[] bytes = outstr.toByteArray();
                        Constants.writeFile(Constants.getStorageDirectory(),
                                "profile_picture.png", bytes);
                    }
                    catch (Exception ex)
                    {
                        Session.logError(tag, "Saving profile picture failed", ex);
                        return;
                    }

                    // Only the displayed copy is circular; the PNG saved above holds the square,
                    // rotated bitmap.
                    Bitmap cropped2 = Session.toCircleBitmap(bitmap);

                    profilePicture.setImageBitmap(cropped2);
                    Session.markAllMetaDataNeedsToBeSent();
                }

            }

        }
        else if (requestCode == 12304)
        {
            // Crop result: a bundle of extras means the bitmap came back directly, while a data
            // Uri alone is processed like a picked image.
            if (intent != null)
            {
                Bundle bundle = intent.getExtras();
                if (bundle != null)
                {

                    bundle.getString("src_uri");
                    // The data extra is the bitmap requested through return-data in cropImage.
                    Bitmap bitmap = bundle.getParcelable("data");

                    // Here the circular bitmap is both saved to profile_picture.png and shown,
                    // unlike the chooser branch, which saves the image before circling it.
                    Bitmap cropped = Session.toCircleBitmap(bitmap);

                    File cropped2 = new File(Constants.getStorageDirectory(),
                            "profile_picture.png");
                    if (cropped2.exists())
                    {
                        cropped2.delete();
                    }

                    try
                    {
                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        cropped.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                        byte[] bytes = outstr.toByteArray();
                        Constants.writeFile(Constants.getStorageDirectory(),
                                "profile_picture.png", bytes);
                    }
                    catch (Exception ex)
                    {
                        Session.logError(tag, "Saving profile picture failed", ex);
                        // On a write failure the old file is already deleted and the view keeps
                        // its previous picture.
                        return;
                    }

                    profilePicture.setImageBitmap(cropped);
                    Session.markAllMetaDataNeedsToBeSent();

                }
                else if (intent.getData() != null)
                {
                    // Same scale, rotate, save and show steps as the chooser fallback, without
                    // trying another crop.
                    Uri originalUri = intent.getData();
                    String source = originalUri.getPath();
                    String resolvedPath = Session.getPathFromUri(getActivity(),
                            originalUri);
                    if (resolvedPath != null)
                    {
                        source = resolvedPath;
                    }
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        String realPath = Session.getPathFromUri(getActivity(),
                                originalUri);
                        if (realPath != null)
                        {
                            source = realPath;
                        }
                    }
                    if (!MessagesActivity.hasMemoryFor(new File(source)
                            .length()))
                    {

                        MainActivity.showFragmentAlert(this,
                                StringResources.notEnoughMemoryText);

                    }
                    else
                    {

                        Bitmap bitmap = DataUploadTask.decodeScaledBitmap(source,
                                200);
                        String parts[] = source.split("/");
                        String file = parts[parts.length - 1];
                        bitmap = rotateBitmap(bitmap, file);

                        File cropped = new File(Constants.getStorageDirectory(),
                                "profile_picture.png");
                        if (cropped.exists())
                        {
                            cropped.delete();
                        }
                        try
                        {
                            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                            byte[] bytes = outstr.toByteArray();
                            Constants.writeFile(Constants.getStorageDirectory(),
                                    "profile_picture.png", bytes);
                        }
                        catch (Exception ex)
                        {
                            Session.logError(tag, "Saving profile picture failed", ex);
                            return;
                        }

                        Bitmap cropped2 = Session.toCircleBitmap(bitmap);

                        profilePicture.setImageBitmap(cropped2);
                        Session.markAllMetaDataNeedsToBeSent();
                    }
                }
            }

        }
    }

    /**
     * Inflates register_3, loads the three message texts into the static fields, finds the views
     * and attaches the picture and enter-app listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutResources.register_3,
                container, false);
        Resources res = getActivity().getResources();
        enterAppText = res
                .getString(StringResourceIds.Text_Registration_3_Enter_App);
        nameTooShortText = res.getString(StringResourceIds.Text_Name_Too_Short);
        nameTooLongText = res.getString(StringResourceIds.Text_Name_Too_Long);
        profilePicture = (ImageView) view
                .findViewById(ViewIds.imageViewProfilePicture);
        enterAppButton = (Button) view.findViewById(ViewIds.buttonEnterApp);
        friendlyNameField = (EditText) view
                .findViewById(ViewIds.editTextFriendlyName);
        passwordLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutPassword);
        passwordField = (EditText) view.findViewById(ViewIds.editTextPassword);
        showPasswordButton = (ImageButton) view.findViewById(ViewIds.buttonShowPassword);

        // The app name is substituted into the static enterAppText before that text labels the
        // button.
        enterAppText = Session.replaceAppName(enterAppText);

        enterAppButton.setText(enterAppText);

        profilePicture.setOnClickListener(new ProfilePictureClickListener(this));
        enterAppButton.setOnClickListener(new EnterAppClickListener(this));

        // The password row and its toggle are wired only when AllowSecureMessaging is set;
        // otherwise the row is GONE and the toggle gets no listener.
        if (SettingsStore.getBooleanByKey(Setting.AllowSecureMessaging))
        {
            passwordLayout.setVisibility(LinearLayout.VISIBLE);
            showPasswordButton.setOnClickListener(new ShowPasswordClickListener(this));
        }
        else
        {
            passwordLayout.setVisibility(LinearLayout.GONE);
        }
        // Runs on both paths, so the field starts masked and the first tap on
        // ShowPasswordClickListener reveals it.
        hidePassword();


        return view;
    }
}
