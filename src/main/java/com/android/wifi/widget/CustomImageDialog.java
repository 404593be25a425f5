/*
 * Builds a dialog that shows one shop's title, address and picture in an inflated layout, and
 * sends clicks anywhere on that layout to a listener the caller supplies. The Builder only stores
 * the shop data. create() builds and fills the dialog and keeps it in a field. setWindowWidth and
 * setOnTouchOutside then change that stored dialog, so they work only after create() has run.
 */
package com.android.wifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifiunion.wifi.R;

public class CustomImageDialog extends Dialog {

	public CustomImageDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomImageDialog(Context context) {
		super(context);
	}

	/**
	 * Builder holds shop data for the dialog. Call create() before setWindowWidth or setOnTouchOutside,
	 * because both use the dialog that create() builds and it is null until then.
	 */
	public static class Builder {
		private Context context;
		private String shopTitle;
		private Bitmap bitmap;
		private String shopAddress;
		private String shopDistance;
		private String pic;
		private ImageFetcher imageFetcher;
		private CustomImageDialog dialog;
		private View.OnClickListener onClickListener;
		
		public Builder(Context context,String shopTitle,Bitmap bitmap,String shopAddress,String shopDistance,String pic,ImageFetcher imageFetcher,View.OnClickListener onClickListener) {
			this.context = context;
			this.shopTitle = shopTitle;
			this.bitmap = bitmap;
			this.shopAddress = shopAddress;
			this.shopDistance = shopDistance;
			this.pic = pic;
			this.imageFetcher = imageFetcher;
			this.onClickListener = onClickListener;
		}

		public Builder setContentView(View v) {
			return this;
		}

		public CustomImageDialog create() {
			// Each call builds a new dialog and replaces the stored one, so the two setters only
			// affect the dialog from the latest create().
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			// instantiate the dialog with the custom Theme  
			dialog = new CustomImageDialog(context, R.style.Dialog);  
			// 通过inflater加载需要在窗体中添加的自定义布局  
			View view = inflater.inflate(R.layout.image_dialog, null);
			// The listener goes on the root of the layout, so a tap on any part of the content
			// that does not handle the click itself reaches it.
			view.setOnClickListener(onClickListener);
			TextView name = (TextView) view.findViewById(R.id.tv_image_dialog_name);
			ImageView picIv = (ImageView) view.findViewById(R.id.iv_image_dialog_pic);
			TextView distance = (TextView) view.findViewById(R.id.tv_image_dialog_distance);
			TextView addressTv = (TextView) view.findViewById(R.id.tv_image_dialog_address);
			name.setText(this.shopTitle);
			distance.setText(this.shopDistance);
			// The distance text is still set but hidden, so it takes up no space in the layout.
			distance.setVisibility(View.GONE);
			addressTv.setText(this.shopAddress);
			// A supplied bitmap is shown at once; only when it is null is the image loaded from
			// the pic value through the ImageFetcher.
			if(bitmap==null){
				imageFetcher.loadImage(this.pic, picIv, null,false);
			}else{
				picIv.setImageBitmap(this.bitmap);
			}
			
			dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
			// Touching outside closes the dialog by default; setOnTouchOutside turns this off.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			return dialog; 
		}
		
		public void setWindowWidth(int width){
			 Window dialogWindow = dialog.getWindow();
			 WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值		
			 // The window is pinned to the left edge, and its width is reduced by 30. With width
			 // 720, the window is 690 wide and starts 15 from the left, so there is a margin of 15
			 // on each side.
			 dialogWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);	
			 p.x=15;
			 p.width = width-30;		
			 dialogWindow.setAttributes(p);
		}
		
		public void setOnTouchOutside() {
			dialog.setCanceledOnTouchOutside(false);
		}

	}
	
}
