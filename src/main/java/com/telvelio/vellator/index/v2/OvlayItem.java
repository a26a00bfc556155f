/*
 * Map marker item for one station that builds its own marker icon. setMarker stores the item in
 * the marker's extra info, copies the car count and useAtp from siteNumber and site, and calls
 * loadIcon, which fetches the station picture with the image loader or falls back to no_pu.
 * setIconGenerate then draws on a copy of the iconRes background either that picture (useAtp 0) or
 * a car count text, and swaps the marker icon. The global JXConstants.isUpdatastation flag decides
 * whether the fresh carNumber or the cached carNum is drawn.
 */
package com.telvelio.vellator.index.v2;

import abe.imodel.Site;
import abe.imodel.SiteNumber;
import abe.util.JXConstants;
import abe.vrice.GlobalApp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.telvelio.vellator.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.Serializable;

public class OvlayItem extends CluserItem implements ClusterItem,Serializable{
    private Site site;
	private SiteNumber siteNumber;
	/**
	 * Takes the fresh count on an update-station redraw; setIconGenerate then gives it to
	 * siteNumber and starts a new one for the next update.
	 */
	private SiteNumber mNumber=new SiteNumber();
	/**
	 * Single reused target view for the image loader, created lazily by createImageView.
	 */
	ImageView iv;
    /**
     * Used for every load of this item: memory cache only, with no_pu for empty or failed URLs.
     */
    DisplayImageOptions options;
    String carNum;
	/**
	 * Hides the superclass useAtp. setUseAtp writes the superclass field, so setIconGenerate reads
	 * only the value copied from site in setMarker.
	 */
	Integer useAtp;
    // 初始化
    {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.anim_circle_128_0)
                .showImageForEmptyUri(R.drawable.no_pu)
                .showImageOnFail(R.drawable.no_pu).cacheInMemory(true)
                .cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        
    }
    
    public OvlayItem(LatLng latLng) {
        super(latLng);
    }

    @Override
    public void setMarker(Marker marker) {
        // setSite and setSiteNumber must have run first, because both are read below. The item
        // goes into the bundle under data2, so code holding the marker can read it back from the
        // extra info.
        super.setMarker(marker);
        Bundle bdl=new Bundle();
		bdl.putSerializable("data2", this);
		marker.setExtraInfo(bdl);
		 carNum=siteNumber.getCarNumb();
		 useAtp=site.getUseAtp();
        loadIcon();
    }
    
    public  ImageView createImageView() {
        if (iv == null) {
            iv = new ImageView(GlobalApp.getInstance());
        }
        return iv;
    }

    @Override
    public void loadIcon() {
        super.loadIcon();

        // A null or empty URL skips the loader and draws the no_pu image at once.
        if(this.site.getMarkIconUrl()==null || this.site.getMarkIconUrl().length()==0) {
            this.setIconGenerate(BitmapFactory.decodeResource(GlobalApp.getInstance().getResources(),R.drawable.no_pu));
            return;
        }

        String url;

        if (!this.site.getMarkIconUrl().startsWith("http")) {
            url = "https://" + this.site.getMarkIconUrl();
        } else {
            url = this.site.getMarkIconUrl();
        }

        // Loading is asynchronous. setIconGenerate runs from the listener, with the loaded bitmap
        // on success and with no_pu on failure; a cancelled load leaves the marker icon unchanged.
        GlobalApp.getInstance().imageLoader.displayImage(url, this.createImageView(),
                options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                OvlayItem.this.setIconGenerate(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);

                OvlayItem.this.setIconGenerate(BitmapFactory.decodeResource(GlobalApp.getInstance().getResources(), R.drawable.no_pu));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }
        });
    }

    @Override
    public void loadIconNum() {
        super.loadIconNum();
        // Draws siteNumber's count at a fixed position, without the station picture.
        String carNum=siteNumber.getCarNumb();
        setIconStationNumber(carNum);
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public SiteNumber getSiteNumber() {
		return siteNumber;
	}

	public void setSiteNumber(SiteNumber siteNumber) {
		this.siteNumber = siteNumber;
	}
    
    @Override
    public void setIconRefresh(int iconRes) {
        super.setIconRefresh(iconRes);
    }

    @Override
    public void setCarNumber(String carNumber) {
        super.setCarNumber(carNumber);
    }

    public void setUseAtp(Integer useAtp) {
        super.setUseAtp(useAtp);
    }


    @Override
    public Object attachObj() {
        return null;
    }
    
    /**
     * 显示场站图片和车辆剩余量
     * @param bm
     */
    public void setIconGenerate(Bitmap bm) {
    	try {
			 // The cast needs iconRes to name a bitmap drawable, and the overlay takes that
			 // background's size. Any exception is caught below and reported, and the marker keeps
			 // its current icon if the failure comes before setIcon.
			 BitmapDrawable bitmapDrawable = (BitmapDrawable)GlobalApp.getInstance().getResources().getDrawable(this.iconRes);
			
			 Bitmap bmp1 = bitmapDrawable.getBitmap();
			 
			 //生成的bitmap
			 Bitmap bmOverlay = Bitmap.createBitmap(
					 bmp1.getWidth(), bmp1.getHeight(), 
					 Bitmap.Config.ARGB_8888);
			 Canvas canvas = new Canvas(bmOverlay);
			 // useAtp 0 selects picture mode; any other value draws a car count instead.
			 if (useAtp == 0) {
				 drawStationPicture(bmp1, bm, bmOverlay, canvas);
			} else {
				// A global one-shot flag: only the first item redrawn after an update uses the
				// fresh carNumber, which later redraws keep in carNum. It then clears the flag.
				if (JXConstants.isUpdatastation == 1) {
					
					drawCarNumber(bmp1, bm, bmOverlay, canvas, carNumber);
					// carNum keeps the fresh count for later redraws, and mNumber moves into
					// siteNumber, so loadIconNum draws the same count.
					carNum = carNumber;
					mNumber.setCarNumb(carNumber);
					setSiteNumber(mNumber);
					 mNumber=new SiteNumber();
					JXConstants.isUpdatastation=0;
				} else {
					drawCarNumber(bmp1, bm, bmOverlay, canvas, carNum);
				}
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		PgyCrashManager.reportCaughtException(GlobalApp.getInstance(), e);
			}
    }
    /**
     * 没有车辆信息 只显示场站图片的绘制
     * @param bmp1
     * @param bm
     * @param bmOverlay
     * @param canvas
     */
    private void drawStationPicture(Bitmap bmp1,Bitmap bm,Bitmap bmOverlay,Canvas canvas){
    	//绘制位图边界
			 //最终使用的bitmap宽高
			 Rect dstRectF = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
			 // Scales against a 51 by 80 reference icon; for example, a 102 by 120 background
			 // gives scaleX 2 and scaleY 1.5.
			 float scaleX = dstRectF.width() / 51F;
			 float scaleY = dstRectF.height() / 80F;
			 //绘制背景
			 canvas.drawBitmap(bmp1, dstRectF, dstRectF, null);
			 
			 //缩放图片
			 float scale;
			 // Taking the smaller factor keeps the picture's aspect ratio; in the example, scale
			 // is 1.5.
			 if (scaleX>scaleY) {
				 scale=scaleY;
			} else {
				scale=scaleX;
			}
			 
			 Matrix matrix = new Matrix();
			 matrix.postScale(scale, scale);
			 Bitmap bitmap2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					 bm.getHeight(), matrix, true);
			// 绘制01背景
			 Rect dstRectFS = new Rect((int)(10*scaleX), (int)(11*scaleY), (int)(41*scaleX), (int)(42*scaleY));
			 Rect dstRectFSaa = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()
					 );
			 canvas.drawBitmap(bitmap2, dstRectFSaa, dstRectFS, null);
			//销毁之前的ICON,释放资源
	        icon.recycle();

	        // The new descriptor replaces the recycled one and is set on the marker, so the map
	        // shows the composed icon.
	        icon = BitmapDescriptorFactory.fromBitmap(bmOverlay);

	        this.marker.setIcon(icon);
    }
    
    /**
     * 显示车辆信息和场站图片
     * @param bmp1
     * @param bm
     * @param bmOverlay
     * @param canvas
     */
    private void drawCarNumber(Bitmap bmp1,Bitmap bm,Bitmap bmOverlay,Canvas canvas,String carNum ){
		// 加入文字
		Paint paint = new Paint();
		canvas.drawBitmap(bmOverlay, 0, 0, paint);

		paint.setColor(Color.parseColor("#dedbde"));
		paint.setTextSize(40);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		 
		//最终使用的bitmap宽高
		 Rect dstRectF = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
		 float scaleX = dstRectF.width() / 51F;
		 float scaleY = dstRectF.height() / 80F;
		 //绘制背景
		 canvas.drawBitmap(bmp1, dstRectF, dstRectF, paint);
		 
		 //缩放图片
		 float scale;
		 if (scaleX>scaleY) {
			 scale=scaleY;
		}else{
			scale=scaleX;
		}
		 Matrix matrix = new Matrix();
		 matrix.postScale(scale, scale);
		 
		 // The text uses size 40 at baseline y 54. Its x is centerX minus twice the width from
		 // measureTextWidth, plus 3: a 102-wide icon (centerX 51) with a measured width of 14 puts
		 // the text at x 26.
		 canvas.drawText(carNum, dstRectF.centerX()-measureTextWidth(carNum)*2+3, 54,
				 paint);
		//销毁之前的ICON,释放资源
        icon.recycle();

        icon = BitmapDescriptorFactory.fromBitmap(bmOverlay);

        this.marker.setIcon(icon);
    
    }

    /**
     * 测量文字长度
     * @param str
     * @return
     */
	private float measureTextWidth(String str) {
		// Measures with a new default Paint, not the size-40 paint used for drawing, so the width
		// reflects the default text size.
		Paint paint1 = new Paint();
		return paint1.measureText(str);
	}

    /**
     * Like drawCarNumber() but places the text at a fixed x of 15. It does not recycle the previous
     * icon.
     */
    public void setIconStationNumber(String number) {
    	// Failures, such as an iconRes that is not a bitmap drawable, are caught and reported to
    	// the crash manager rather than thrown.
    	try {
    		BitmapDrawable bitmapDrawable = (BitmapDrawable)GlobalApp.getInstance().getResources().getDrawable(this.iconRes);
			Bitmap bmp1 = bitmapDrawable.getBitmap();
			//生成的bitmap
			Bitmap bmOverlay = Bitmap.createBitmap(
					bmp1.getWidth(), bmp1.getHeight(), 
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmOverlay);
			// 加入文字
			Paint paint = new Paint();
			canvas.drawBitmap(bmOverlay, 0, 0, paint);

			paint.setColor(Color.parseColor("#dedbde"));
			paint.setTextSize(40);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

			//最终使用的bitmap宽高
			 Rect dstRectF = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
			 float scaleX = dstRectF.width() / 51F;
			 float scaleY = dstRectF.height() / 80F;
			 //绘制背景
			 canvas.drawBitmap(bmp1, dstRectF, dstRectF, paint);
			 
			 //缩放图片
			 float scale;
			 if (scaleX>scaleY) {
				 scale=scaleY;
			}else{
				scale=scaleX;
			}
			 
			 Matrix matrix = new Matrix();
			 matrix.postScale(scale, scale);
			 
			 canvas.drawText(number, 15, 54,
					 paint);
			
			// The marker ends up showing only the background with the number drawn on it.
			icon = BitmapDescriptorFactory.fromBitmap(bmOverlay);

			this.marker.setIcon(icon);
		} catch (Exception e) {
			e.printStackTrace();
			PgyCrashManager.reportCaughtException(GlobalApp.getInstance(), e);
		}
    }
}
