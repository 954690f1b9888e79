/*
 * Fills a grid in one of two modes. One shows emoticon categories from EmoticonImg items; the
 * other previews saved gallery files from path strings. Cells are sized from the display width. In
 * category mode the preview image comes from a bundled drawable, then a local face preview file,
 * then a local GIF preview file. The cell is marked if the item is new, or if the device is
 * offline and the category's images are not downloaded. A click opens TakePhotoActivity with the
 * category details. In gallery mode it either opens ShareActivity or, in delete mode, asks
 * MyGalleryActivity to delete the item.
 */
package com.velnevex.emoticondiyandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velnevex.emoticondiyandroid.CharacterActivity;
import com.velnevex.emoticondiyandroid.MyGalleryActivity;
import com.velnevex.emoticondiyandroid.R;
import com.velnevex.emoticondiyandroid.ShareActivity;
import com.velnevex.emoticondiyandroid.TakePhotoActivity;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Custom Adapter for GridView
 */
public class CharacterGridAdapter extends BaseAdapter {

	/**
	 * Cast to Activity for inflating, and to CharacterActivity or MyGalleryActivity depending on
	 * mode, so it must be one of those activities.
	 */
	private Context context;
	private List<EmoticonImg> characterResList;
	private int displayWidth;
	private int selectedSetIndex;

	private ProgressBar progressBar;
	
	private boolean isDownloadable;

	/**
	 * Decides which list drives count, items, views and clicks; the first constructor sets it to
	 * false.
	 */
	private boolean isPreviewGallery;
	
	private boolean isPreviewImg;
	
	/**
	 * Static, so all adapter instances share it; it is read again on each bind and each click.
	 */
	public static boolean isDeleteMode;

	private List<String> imgPath;

	/**
	 * Holds only the holder of the most recently bound view; the click listener uses its own final
	 * copy of the new-tag view.
	 */
	private ViewHolder holder;

	public CharacterGridAdapter(Context _context,
			List<EmoticonImg> cha_list, int _selectedSetIndex, int _dispalyWidth) {
		context = _context;
		characterResList = cha_list;
		selectedSetIndex = _selectedSetIndex;
		displayWidth = _dispalyWidth;
		isPreviewGallery = false;
	}

	public CharacterGridAdapter(Context _context,
			List<String> imgPath, int _selectedSetIndex, int _dispalyWidth, boolean isPreviewGallery, boolean isImg) {
		context = _context;
		this.imgPath = imgPath;
		selectedSetIndex = _selectedSetIndex;
		displayWidth = _dispalyWidth;
		this.isPreviewGallery = isPreviewGallery;
		this.isPreviewImg = isImg;
	}
	
	/**
	 * Counts imgPath in gallery mode and characterResList otherwise; if the backing list is null
	 * the count is 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (isPreviewGallery) {
			if (imgPath != null) {
				count = imgPath.size();
			}
		} else {
			if (characterResList != null) {
				count = characterResList.size();
			}
		}
		return count;
	}

	/**
	 * Returns a path String in gallery mode or an EmoticonImg otherwise, and null when the backing
	 * list is null.
	 */
	@Override
	public Object getItem(int pos) {
		Object obj = null;
		if (isPreviewGallery) {
			if (imgPath != null) {
				obj = imgPath.get(pos);
			}
		} else {
			if (characterResList != null) {
				obj = characterResList.get(pos);
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			view = inflator.inflate(R.layout.character_grid_framelayout,
					parent, false);
			view.setBackgroundResource(R.drawable.preview_background);
			// Cell is 135/480 of the display width and the image 130/480, e.g. a width of 1080
			// gives 303 and 292 pixels after integer division.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(displayWidth * 135 / 480,
					displayWidth * 135 / 480);
			view.setLayoutParams(param);

			holder = new ViewHolder();
			holder.gifBg = (ImageView) view.findViewById(R.id.gif_bg);
			holder.gifBg.setScaleType(ImageView.ScaleType.FIT_CENTER);

			RelativeLayout.LayoutParams gifBgParam = new RelativeLayout.LayoutParams(
					displayWidth * 130 / 480, displayWidth * 130 / 480);
			gifBgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.gifBg.setLayoutParams(gifBgParam);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// These defaults stay in place in gallery mode and for items that are not downloadable,
		// and are then passed to the downloaded check and the click extras.
		String suffix = "";
		int cat = 0;
		int imgTotal = 0;
		int gifid = 0;
		boolean isOfflineNotDl = false;

		if (isPreviewGallery) {
			// thumbnail
			holder.gifBg.setImageDrawable(Drawable.createFromPath(imgPath
					.get(pos)));

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		} else {
			// emo img
			if (isDownloadable) {
				// In downloadable mode the list is fetched again from the activity for the
				// selected set on every bind, and replaces the field.
				characterResList = ((CharacterActivity) context)
						.getEmoticonCatList()
						.get(selectedSetIndex)
						.getEmoImgList();

				// A non-zero drawable id means a bundled preview exists, so no local file is
				// looked up.
				int facesResDrawableId = Utils.getResDrawableId(
						Utils.getCatListPreviewImg(characterResList.get(pos)
								.getCatId(), characterResList.get(pos)
								.getSuffix(), false, true), context);
				if (facesResDrawableId != 0) {
					holder.gifBg.setImageResource(facesResDrawableId);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					String face_preview_img = Utils.getCatListPreviewImg(
							characterResList.get(pos).getCatId(),
							characterResList.get(pos).getSuffix(), true, true);
					// Falls back to the GIF preview file only when the face preview file is
					// missing; if neither exists the image is not set.
					if (Utils.isLocalFileExists(context, face_preview_img)) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						ImageLoader
								.getInstance()
								.displayImage(
										Utils.getResLocalFileSuffix(context)
												+ face_preview_img,
										holder.gifBg,
										((CharacterActivity) context)
												.getImgLoaderOptions());
					} else {
						String gif_preview_img = Utils.getCatListPreviewImg(
								characterResList.get(pos).getCatId(),
								characterResList.get(pos).getSuffix(), true,
								false);
						if (Utils.isLocalFileExists(context, gif_preview_img)) {
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
							ImageLoader
									.getInstance()
									.displayImage(
											Utils.getResLocalFileSuffix(context)
													+ gif_preview_img,
											holder.gifBg,
											((CharacterActivity) context)
													.getImgLoaderOptions());
						} else {
							// The progress bar is hidden on every path, whether or not an image
							// was found.
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
						}
					}
				}

				suffix = characterResList.get(pos).getSuffix();
				cat = characterResList.get(pos).getCatId();
				imgTotal = characterResList.get(pos).getNumOfImage();
				gifid = characterResList.get(pos).getGifId();
			} else {
				int gifResId = characterResList.get(pos).getGifResId();
				holder.gifBg.setImageResource(gifResId);
			}
		}
		
		// Both tag views are looked up again on every bind instead of being stored when the holder
		// is created.
		holder.gifNewTag = (ImageView) view
				.findViewById(R.id.gif_new_tag);
		holder.gifNotDl = (ImageView) view.findViewById(R.id.gif_not_dl);

		// In gallery mode built with the path constructor the list is null, so the new tag is
		// handled by the block below.
		if (characterResList != null) {
			if (characterResList.get(pos).isNew()) {
				holder.gifNewTag.setVisibility(View.VISIBLE);
			} else {
				holder.gifNewTag.setVisibility(View.GONE);
			}
		}

		// In gallery mode the new-tag view is reused as a delete button in the bottom-right
		// corner. INVISIBLE keeps its space in the layout.
		if (isPreviewGallery) {
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.gifNewTag.setLayoutParams(param);
			holder.gifNewTag.setImageResource(R.drawable.my_gallery_btn_delete);
			if (isDeleteMode) {
				holder.gifNewTag.setVisibility(View.VISIBLE);
			} else {
				holder.gifNewTag.setVisibility(View.INVISIBLE);
			}
			holder.gifNotDl.setVisibility(View.INVISIBLE);
		} else {
			// The badge is shown only when offline and this category's images are not stored;
			// notDl then makes a click show a dialog instead of opening the item.
			if (!Utils.isOnline(context)
					&& !Utils.isCatImgDownloaded(context, cat, suffix,
							imgTotal)) {
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.gifNotDl.setLayoutParams(param);
				holder.gifNotDl.setVisibility(View.VISIBLE);
				isOfflineNotDl = true;
			} else {
				holder.gifNotDl.setVisibility(View.INVISIBLE);
			}
		}

		// Final copies for the click listener, taken from the values of this bind.
		final int pos_item = pos;
		final String catImgSuffix = suffix;
		final int catId = cat;
		final int selectedEmoTotalImg = imgTotal;
		final ImageView gifNew = holder.gifNewTag;
		final int gif = gifid;
		final boolean notDl = isOfflineNotDl;

		// The listener is replaced on each bind, so a recycled view always acts on its current
		// position.
		holder.gifBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPreviewGallery) {
					if (isDeleteMode) {
						((MyGalleryActivity) context).deleteGallery(pos_item);
					} else {
						Intent i = new Intent(context, ShareActivity.class);
						i.putExtra("previewGallery", true);
						i.putExtra("combinepath", imgPath.get(pos_item));
						i.putExtra("previewImg", isPreviewImg);
						context.startActivity(i);
					}
				} else {
					if (notDl){
						Utils.showDialog(context, Utils.DialogType.DIALOG_IMG_NOT_DL);
					} else {
						// Clears the model's new flag as well, so the tag stays hidden when the
						// cell is bound again.
						gifNew.setVisibility(View.GONE);
						characterResList.get(pos_item).setNew(false);
						Intent i = new Intent(context,
								TakePhotoActivity.class);
						// Category id, suffix, image count and GIF id are handed to
						// TakePhotoActivity as intent extras.
						i.putExtra("emocatid", catId);
						i.putExtra("emosuffix", catImgSuffix);
						i.putExtra("emototal", selectedEmoTotalImg);
						i.putExtra("emogifid", gif);
						context.startActivity(i);
					}
				}
			}// end onClick
		});

		return view;
	}

	static class ViewHolder {
		ImageView gifBg;
		ImageView gifNewTag;
		ImageView gifNotDl;
	}

	public boolean isDownloadable() {
		return isDownloadable;
	}

	public void setDownloadable(boolean isDownloadable) {
		this.isDownloadable = isDownloadable;
	}

	public List<EmoticonImg> getCharacterResList() {
		return characterResList;
	}

	public void setCharacterResList(List<EmoticonImg> characterResList) {
		this.characterResList = characterResList;
	}

	public List<String> getImgPath() {
		return imgPath;
	}

	public void setImgPath(List<String> imgPath) {
		this.imgPath = imgPath;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Optional; each bind that resolves an image hides it, and the null checks allow it to be
	 * unset.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	
}
