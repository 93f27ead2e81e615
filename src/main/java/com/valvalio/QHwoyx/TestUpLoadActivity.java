/*
 * Lets the user pick an image from the camera or the file chooser and uploads it as a base64
 * string. The button opens a bottom popup, and its add_jyh, add_nomal and add_cancel buttons come
 * back to onClick because this activity is the listener. The camera writes to a fixed file on
 * external storage whose Uri is kept in picUri, while the chooser returns a content Uri.
 * onActivityResult hands either Uri to uploadUri. uploadUri downsamples the image after a
 * bounds-only decode, encodes it and posts it with AQuery to an upload endpoint built from the
 * JSON request URL.
 */
package com.valvalio.QHwoyx;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.BitmapBase64Util;
import com.valvalio.QHwoyx.util.ChooseShopCartPopUtil;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.HandlerErroUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TestUpLoadActivity extends BaseActivity implements View.OnClickListener
{

  /**
   * Request codes that tell camera results apart from chooser results in onActivityResult.
   */
  private static final int OPENCAMERA_RESULTCODE = 100;
  private static final int FILECHOOSER_RESULTCODE = 101;
  AQuery aq;
  Button btn;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    aq = new AQuery(this);
    setContentView(R.layout.test_upload);

    btn = (Button) findViewById(R.id.btn);
    btn.setOnClickListener(this);

  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.btn:
        ChooseShopCartPopUtil.showPopAtBotoom(this, getWindow().getDecorView(), "从相机中选择", "从文件中选择", this);
        break;
      case R.id.add_jyh:
        ChooseShopCartPopUtil.hidPop();
        openCamera();

        break;
      case R.id.add_nomal:
        ChooseShopCartPopUtil.hidPop();
        selectImage();
        break;
      case R.id.add_cancel:
        ChooseShopCartPopUtil.hidPop();
        break;
      default:
        break;
    }
  }

  /**
   * Kept because the camera writes to the EXTRA_OUTPUT file instead of returning a Uri;
   * onActivityResult reads this value back.
   */
  private Uri picUri;

  private void openCamera()
  {
    Intent reqSysCameraSetPicr = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File file = new File(Environment.getExternalStorageDirectory(), "wyx_upload.jpg");
    reqSysCameraSetPicr.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    picUri = Uri.fromFile(file);
    startActivityForResult(reqSysCameraSetPicr, OPENCAMERA_RESULTCODE);
  }

  private void selectImage()
  {
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("image/*");
    startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cancelled or failed picks are ignored, and nothing is uploaded.
    if (resultCode == RESULT_OK)
    {
      switch (requestCode)
      {
        case OPENCAMERA_RESULTCODE:
          LogUtil.e(picUri);
          uploadUri(picUri);
          break;
        case FILECHOOSER_RESULTCODE:
          Uri uri = null;
          if (data == null)
            uri = null;
          else
            uri = data.getData();
          LogUtil.e(uri);// content://media/external/images/media/...
          uploadUri(uri);
          break;

        default:
          break;
      }
    }
  }

  private void uploadUri(Uri uri)
  {
    // Swaps the JSON path for the upload path, so ".../mapp/json.do" becomes
    // ".../fileUpload/phonePicUpload.do".
    String url = RequestURL.getURL().replace("/mapp/json.do", "/fileUpload/phonePicUpload.do");
    Map<String, Object> params = new HashMap<String, Object>();
    ContentResolver cr = this.getContentResolver();
    InputStream in = null;
    try
    {
      in = cr.openInputStream(uri);
      // The bounds pass opens and closes its own stream, so stream "in" is still unread for the
      // real decode.
      BitmapFactory.Options options = decodeThumbBitmapFromUri(uri, 10, 10);
      Bitmap bm = BitmapFactory.decodeStream(in, null, options);
      String ba1 = BitmapBase64Util.bitmapToBase64(bm);
      LogUtil.e(ba1);
      // If opening or decoding fails, imgBase64 is never added, and the request below is still
      // sent with empty params.
      params.put("imgBase64", ba1);

    } catch (Exception e)
    {
      LogUtil.e(e);
    } finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    // AQuery shows this dialog while the request runs and dismisses it when the request ends.
    ProgressDialog progressBarDialog = DialogAnotherUtil.getCustomerProgressBarDialog(this, "正在上传文件");
    @SuppressWarnings({ "unchecked", "rawtypes" })
    AjaxCallback<String> cb = new AjaxCallback<String>()
    {
      @Override
      public void callback(String url, String object, AjaxStatus status)
      {
        // Status errors are handled by HandlerErroUtil; the response body is only logged.
        HandlerErroUtil.handlerStatus(TestUpLoadActivity.this, status, true);
        LogUtil.e(url + " -> " + object);
      }
    };
    new AQuery(this).progress(progressBarDialog).ajax(url, params, String.class, cb);
  }

  /**
   * The first decode reads only outWidth and outHeight. The returned options then carry
   * inSampleSize with bounds-only mode off. If the file is not found the method returns null, and
   * decodeStream then applies no sampling.
   */
  private BitmapFactory.Options decodeThumbBitmapFromUri(Uri uri, int reqWidth, int reqHeight)
  {
    InputStream in = null;
    BitmapFactory.Options options = null;
    try
    {
      ContentResolver cr = this.getContentResolver();
      in = cr.openInputStream(uri);
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(in, null, options);
      int scale = computeScale(options, reqWidth, reqHeight);
      options.inSampleSize = scale;
      options.inJustDecodeBounds = false;
    } catch (FileNotFoundException e)
    {
      e.printStackTrace();
    } finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        } catch (IOException e)
        {
          LogUtil.e(e);
        }
      }
    }
    return options;
  }

  /**
   * Takes the smaller of the two ratios so both sides stay at or above the request. A 4000x3000
   * image with 10 gives 400 and 300, so the sample size is 300 and the decoded image is about
   * 13x10. Images within 10 pixels on both sides keep a sample size of 1.
   */
  private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight)
  {
    int inSampleSize = 1;
    if (viewWidth == 0 || viewWidth == 0)
    {
      return inSampleSize;
    }
    int bitmapWidth = options.outWidth;
    int bitmapHeight = options.outHeight;
    if (bitmapWidth > viewWidth || bitmapHeight > viewWidth)
    {
      int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
      int heightScale = Math.round((float) bitmapHeight / (float) viewWidth);
      inSampleSize = widthScale < heightScale ? widthScale : heightScale;
    }
    return inSampleSize;
  }
}
