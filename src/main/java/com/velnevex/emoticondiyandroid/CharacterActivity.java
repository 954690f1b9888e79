/*
 * Shows emoji categories as pages of a ViewPager, with a horizontally scrolling tab bar of
 * category icons below it, and keeps sticker and bubble categories in memory and in the local
 * database. onCreate sets up the image loader, database and progress dialog, then
 * loadLocalCategory reads the emoji categories from the database and starts the server request for
 * all category lists. Results come back through update as StatusUpdate objects, and each handler
 * posts its work with runOnUiThread. The category-list result fills the three lists, builds the
 * pager and tabs and requests images for the current page. Image-list and image-download results
 * then fill and refresh the grids and tab icons. currPage is shared by tab clicks, page scrolls
 * and these handlers.
 */
package com.velnevex.emoticondiyandroid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnevex.emoticondiyandroid.Constants.EmoticonCatType;
import com.velnevex.emoticondiyandroid.async.DownloadEmoCategoryImgTask;
import com.velnevex.emoticondiyandroid.async.DownloadImgFromWeb;
import com.velnevex.emoticondiyandroid.async.LoadEmoCategoryImgListTask;
import com.velnevex.emoticondiyandroid.async.LoadEmoCategoryListTask;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.velnevex.emoticondiyandroid.util.CharacterPagerAdapter;
import com.velnevex.emoticondiyandroid.util.DownloadImgFromWebResult;
import com.velnevex.emoticondiyandroid.util.EmoticonDatabaseManager;
import com.velnevex.emoticondiyandroid.util.EmoticonList;
import com.velnevex.emoticondiyandroid.util.FBPage;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;
import com.velnevex.emoticondiyandroid.util.Utils.DialogType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as page-change listener so the tab bar follows swipes, and as Observer so the async load
 * and download tasks can report StatusUpdate results to update.
 */
public class CharacterActivity extends BaseActivity implements OnPageChangeListener, Observer{
	/**
	 * Built once in setPager, after the category list arrives; until then it and pager are null,
	 * which is why tab clicks and refreshTabImg check pager before using it.
	 */
	private CharacterPagerAdapter charPageAdapter;
	private ViewPager pager;
	/**
	 * Index into emoticonCatList of the page on screen; tab clicks and settled scrolls write it,
	 * and refreshTabImg and the update handlers read it.
	 */
	private int currPage = 0;
	/**
	 * tabImgWidth stays 0 until setCategoryTabImg runs, and then holds the scaled tab width used
	 * to scroll the tab bar.
	 */
	private int displayWidth, displayHeight, tabImgWidth;

	private boolean isDownloadSticker = false;
	private ProgressDialog dialog = null;

	DisplayImageOptions imgLoaderOptions;

	/**
	 * Only emoji categories become pager pages; the sticker and bubble lists below are filled for
	 * image-list downloads and database updates, not for display.
	 */
	private List<EmoticonCategory> emoticonCatList = new ArrayList<EmoticonCategory>();
	private List<EmoticonCategory> stickersList = new ArrayList<EmoticonCategory>();
	private List<EmoticonCategory> bubbleList = new ArrayList<EmoticonCategory>();
	/**
	 * Emoji categories read from the database at start, used as the pager content when the server
	 * returns no emoji category.
	 */
	private List<EmoticonCategory> dbEmoticonCatList;

	private EmoticonDatabaseManager dbManager;
	/**
	 * Counts finished image-list results; the count reaching exactly 1 starts the sticker and
	 * bubble downloads once.
	 */
	private int downloadImgListCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved pager pages are not restored: they are inner fragments that only a new
		// CharacterPagerAdapter can build.
		super.onCreate(null);
		setContentView(R.layout.activity_character);
		// Must run before setCategoryTabImg and setPager, which size the tabs and pages from these
		// values.
		setDiplayWidth();

		// setup loader option
		imgLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		
		// Create global configuration and initialize ImageLoader with this config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.build();
		// The loader is initialised here, before setCategoryTabImg or the result handlers call
		// displayImage.
		ImageLoader.getInstance().init(config);
		
		// open the local database
		dbManager = new EmoticonDatabaseManager(this);

		// display progress when loading
		dialog = new ProgressDialog(this);
	    dialog.setCanceledOnTouchOutside(false);
	    // Cancelling the progress dialog, for example with the back key during the first load,
	    // finishes the activity, since there are no pages to show yet.
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	       @Override
	       public void onCancel(DialogInterface dialog) {
	          finish();
	       }
	    });
	    
	    // load local data first
	    dialog.show();
	    // The dialog stays up until the category-list result is handled in update.
	    loadLocalCategory();
	}

	// Calculate display width and height
 	private void setDiplayWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// check device orientation, get different display width for calculation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		} else {
			displayWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		}

		// check device orientation, get different display height for calculation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		} else {
			displayHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		}
	}

 	// Setup Button OnClick Handler
	@Override
	public void buttonOnClickHandler(View v) {
		super.buttonOnClickHandler(v);
	}

 	// when Page scroll => to set the tab status
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// An offset of 0 means the pager rests exactly on a page; this can fire more than once for
		// the same page, so the steps below must tolerate repeats.
		if (positionOffset == 0 ) {
			// The previous page is kept so the tab bar can shift by as many tabs as the pager
			// jumped.
			int prevPage = currPage;
			currPage = position;
			refreshTabImg();
			
			// download the image list from server if not updated yet
			downloadCategoryImgList(currPage);

			// if network not connected and no image available, show the image not downloaded message
			if (!Utils.isOnline(this) && 
					(emoticonCatList.get(currPage).getEmoImgList() == null || emoticonCatList.get(currPage).getEmoImgList().size() == 0)) {
				Utils.showDialog(this, DialogType.DIALOG_IMG_NOT_DL);
			}

			HorizontalScrollView scrollBar = (HorizontalScrollView) findViewById(R.id.cat_tab_bar);
			int barCurrentPos = scrollBar.getScrollX();
			// Left edge of the current tab in the bar, e.g. page 3 with 143 px tabs starts at 429.
			int currTabStartPos = currPage * tabImgWidth;
			int posDiff = Math.abs(prevPage - currPage);

			// scroll the tab bar so that the current tab is visible
			if (currTabStartPos < barCurrentPos) {
				scrollBar.scrollTo(currTabStartPos, scrollBar.getScrollY());
			} else if (currTabStartPos > barCurrentPos + displayWidth) {
				scrollBar.scrollTo(scrollBar.getScrollX() + displayWidth - tabImgWidth, scrollBar.getScrollY());
			} else if ((currTabStartPos - barCurrentPos) > (displayWidth - tabImgWidth)) {
				scrollBar.scrollTo(scrollBar.getScrollX() + tabImgWidth*posDiff, scrollBar.getScrollY());
			} else if ((currTabStartPos - barCurrentPos) < (tabImgWidth)) {
				scrollBar.scrollTo(scrollBar.getScrollX() - tabImgWidth*posDiff, scrollBar.getScrollY());
			}
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	private void setPager() {
		// Instantiation charPagerAdapter and set the adapter
		if (charPageAdapter == null) {
			// The adapter gets the list as it stands at this call, which is why setPager runs only
			// after update has filled emoticonCatList.
			charPageAdapter = new CharacterPagerAdapter(this, getSupportFragmentManager(), emoticonCatList, displayWidth);
			pager = (ViewPager) findViewById(R.id.pager);
			pager.setOnPageChangeListener(this);
			pager.setAdapter(charPageAdapter);
		}
	}

	// download all category lists from the server (emoji, stickers, bubble)
	private void downloadEmoCategoryFromServer() {
		LoadEmoCategoryListTask task = new LoadEmoCategoryListTask(this, this);
		// One task loads all three category types; its combined result arrives as a single
		// DOWNLOAD_CAT_LIST_FINISH.
		task.execute(Constants.EMOTICON_CAT_TYPE[0], Constants.EMOTICON_CAT_TYPE[1], Constants.EMOTICON_CAT_TYPE[2]);
	}

    // Set Category Tab Images
	private void setCategoryTabImg() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.mycat_list);
		RelativeLayout cat_bg_layout = (RelativeLayout) findViewById(R.id.cat_bottom_layout);
		// The tab bar height is scaled from a 1080-tall layout, e.g. displayHeight 1920 gives
		// 1920*120/1080 = 213 px.
		RelativeLayout.LayoutParams bg_param = new RelativeLayout.LayoutParams(displayWidth, (displayHeight*120)/1080);
		bg_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cat_bg_layout.setLayoutParams(bg_param);

		for (int i = 0; i < emoticonCatList.size(); i ++) {
			RelativeLayout catImgLayout = new RelativeLayout(this);
			// The tab width is scaled from a 720-wide layout: 1080*143/720 = 214 px after integer
			// division.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(displayWidth*143/720, (displayHeight*120)/1080);
			catImgLayout.setLayoutParams(param);

			if (i == currPage) {
				catImgLayout.setBackgroundResource(R.drawable.shop_tab_on);
			} else {
				catImgLayout.setBackgroundResource(R.drawable.shop_tab);
			}

			// tabImgWidth is the scaled tab width that tab scrolling in onPageScrolled uses.
			tabImgWidth = param.width;
			catImgLayout.setTag(i);

			ImageView catImgBtn = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.BOTTOM ;
			catImgBtn.setLayoutParams(layoutParams);

			ImageView newFlag = new ImageView(this);
			// The flag starts visible and is then hidden for categories not marked new;
			// refreshTabImg hides it on first view.
			newFlag.setBackgroundResource(R.drawable.shop_new);
			newFlag.setVisibility(View.VISIBLE);
			if (emoticonCatList.get(i).isNew()) {
				newFlag.setVisibility(View.VISIBLE);
			} else {
				newFlag.setVisibility(View.GONE);
			}

			// An id of 0 means there is no bundled drawable with that name, so the icon comes from
			// a local file or is downloaded.
			int resId = Utils.getResDrawableId(emoticonCatList.get(i).getPreviewImgName(), this);
			
			if (resId != 0) {
				catImgBtn.setBackgroundResource(resId);
				catImgBtn.setScaleType(ScaleType.FIT_END);
			} else {
				if (!Utils.isLocalFileExists(this, emoticonCatList.get(i).getPreviewImgName()+".png")) {

					// The tab index i goes into the task so its DOWNLOAD_IMG_FROM_WEB_FINISH
					// result can find this tab's ImageView.
					DownloadImgFromWeb imgTask = new DownloadImgFromWeb(this, this,
						emoticonCatList.get(i).getPreviewImgName()+".png", DownloadImgFromWebResult.IMG_TYPE_CAT_TAB, emoticonCatList.get(i).getCatId(), 
						0, i);
					imgTask.execute();
				} else {
					ImageLoader.getInstance().displayImage(Utils.getResLocalFileSuffix(this) + emoticonCatList.get(i).getPreviewImgName() + ".png", catImgBtn, imgLoaderOptions);
				}
				
				catImgBtn.setScaleType(ScaleType.FIT_END);
			}

			// The click listener reads the tab index back from this tag.
			catImgBtn.setTag(i);
			catImgBtn.setOnClickListener(new OnClickListener() {
			     public void onClick(View v) {
			    	 int index = Integer.parseInt(v.getTag().toString());
			    	 // currPage is set before the pager moves; the later settled scroll refreshes
			    	 // tabs and requests images for this page.
			    	 currPage = index;
			    	 if (pager != null) {
			    		 pager.setCurrentItem(currPage);
			    	 }
			     }
			});

			// Child order matters: refreshTabImg and update read child 0 as the icon and child 1
			// as the new flag.
			catImgLayout.addView(catImgBtn);
			catImgLayout.addView(newFlag);
			// Tabs are appended in category order, so child k of mycat_list is the tab for
			// emoticonCatList entry k.
			layout.addView(catImgLayout);
		}
	}

	/**
	 * Highlights the tab for currPage, clears its new flag on first visit (in memory only), and
	 * moves the pager to currPage.
	 */
	private void refreshTabImg() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.mycat_list);
		int size = emoticonCatList.size();

		for (int k = 0; k < size; k++) {
			RelativeLayout rlayout = (RelativeLayout) layout.getChildAt(k);
			if (k == currPage) {
				if (emoticonCatList.get(k).isNew()) {
					emoticonCatList.get(k).setNew(false);

					ImageView newFlag = (ImageView)rlayout.getChildAt(1);
					newFlag.setVisibility(View.GONE);
				}

				rlayout.setBackgroundResource(R.drawable.shop_tab_on);
			} else {
				rlayout.setBackgroundResource(R.drawable.shop_tab);
			}
		}
		if (pager != null) {
			pager.setCurrentItem(currPage);
		}
	}

	// Load from WS, EMOJI CAT IMG LIST
	public void downloadCategoryImgList(int page) {
		// isUpdated becomes true only when the image-list result is handled in update, so until
		// then each call sends another request.
		if (!emoticonCatList.get(page).isUpdated()) {

				int catId = emoticonCatList.get(page).getCatId();

				// load category image list from WS
				LoadEmoCategoryImgListTask task = new LoadEmoCategoryImgListTask(this, this);
				// Task arguments are the service path, the preview-list action, the category id as
				// text and the category type.
				task.execute(Constants.getResWsPath(), Constants.DOWNLOAD_ACTION_GET_PREVIEW_GIF_LIST, Integer.toString(catId),
						emoticonCatList.get(page).getCatType());			
			}
	}

	// Load from WS, STICK CAT IMG LIST
	private void downloadAllStickers() {
		// Sticker and bubble categories have no pages, so every category not yet updated is
		// requested at once.
		for (int i = 0; i < stickersList.size(); i++) {
			if (!stickersList.get(i).isUpdated()) {
					int catId = stickersList.get(i).getCatId();

					// load category image list from WS
					LoadEmoCategoryImgListTask task = new LoadEmoCategoryImgListTask(this, this);
					task.execute(Constants.getResWsPath(), Constants.DOWNLOAD_ACTION_GET_PREVIEW_GIF_LIST, Integer.toString(catId),
							stickersList.get(i).getCatType());
				}
		}
	}

	// Load from WS, Bubble CAT IMG LIST
	private void downloadAllBubble() {
		for (int i = 0; i < bubbleList.size(); i++) {
			if (!bubbleList.get(i).isUpdated()) {
					int catId = bubbleList.get(i).getCatId();
					
					// load category image list from WS
					LoadEmoCategoryImgListTask task = new LoadEmoCategoryImgListTask(this, this);
					task.execute(Constants.getResWsPath(), Constants.DOWNLOAD_ACTION_GET_PREVIEW_GIF_LIST, Integer.toString(catId),
							bubbleList.get(i).getCatType());
				}
		}
	}	
	
    // Handle status updates from the async tasks
	@Override
	public void update(Observable observable, Object data) {
		// Any other notification object is ignored.
		if (data instanceof StatusUpdate) {
			StatusUpdate status = (StatusUpdate)data;
			StatusUpdate.Updates updatetype = status.getUpdateType();
			// Final so the runnables can read it; its actual type depends on updatetype and is
			// cast in each branch.
			final Object payload = status.getPayload();
			if (updatetype.equals(StatusUpdate.Updates.DOWNLOAD_CAT_LIST_FINISH)) {
				runOnUiThread(new Runnable() {
					public void run() {
						@SuppressWarnings("unchecked") 
						List<EmoticonCategory> catList = (List<EmoticonCategory>)payload;
						for (int i = 0; i < catList.size(); i++) {
							
							// emoji array list
							if (catList.get(i).getCatType().equals(EmoticonCatType.EMOJI.getName())) {
								emoticonCatList.add(catList.get(i));
								
							// bubble array list
							} else if (catList.get(i).getCatType().equals(EmoticonCatType.BUBBLE.getName())) {
								bubbleList.add(catList.get(i));
							// otherwise stickers
							} else {
								stickersList.add(catList.get(i));
							}
							
						}
						// With no emoji category from the server, the database copy from
						// loadLocalCategory becomes the page list and nothing is written back;
						// otherwise the list is replaced by what updateEmojiCatList returns.
						if (emoticonCatList.size() == 0) {
							for (int i = 0; i < dbEmoticonCatList.size(); i++) {
								emoticonCatList.add(dbEmoticonCatList.get(i));
							}
						} else {
							// Update local db with downloaded data
							emoticonCatList = dbManager.updateEmojiCatList(emoticonCatList);
							dbManager.updateNonEmojiCatList(stickersList);
							dbManager.updateNonEmojiCatList(bubbleList);
						}
						// EmoticonList cat list is updated
						EmoticonList.getInstance().setCatListUpdate(true);
						setPager();
						setCategoryTabImg();
						dialog.dismiss();
						// load the category image list from server
						if (emoticonCatList.size() > 0) {
							downloadCategoryImgList(currPage);
						}

						// if network not connected and nothing downloaded show the message
						if (!Utils.isOnline(CharacterActivity.this) && (emoticonCatList.size() == 0
								|| emoticonCatList.get(currPage).getEmoImgList() == null || emoticonCatList.get(currPage).getEmoImgList().size() == 0)) {
							Utils.showDialog(CharacterActivity.this, DialogType.DIALOG_IMG_NOT_DL);
							dialog.dismiss();
						}
					}
				});
			// image list download via WS finished	
			} else if (updatetype.equals(StatusUpdate.Updates.DOWNLOAD_CAT_IMG_DATA_LIST_FINISH)) {
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						EmoticonCategory emo = (EmoticonCategory)payload;
						int catId = emo.getCatId();
						// An empty or null list from the server is replaced by the list already
						// held for that category, found in the search below.
						List<EmoticonImg> list = emo.getEmoImgList();
						String catType = "";
						downloadImgListCounter++;
						boolean isEmojiCat = false;
						int i = 0;
						int listIndex = 0;
						// The search runs emoji, then stickers, then bubbles; listIndex is the
						// index inside whichever list matched, and catType comes from that entry.
						for (i = 0; i < emoticonCatList.size(); i++) {
							if (emoticonCatList.get(i).getCatId() == catId) {
								if (list == null || list.size() == 0) {
									list = emoticonCatList.get(i).getEmoImgList();
								}
								
								catType = emoticonCatList.get(i).getCatType();
								listIndex = i;
								isEmojiCat = true;
								break;
							}
						}
						if (!isEmojiCat) {
							boolean isStickers = false;
							for (i = 0; i < stickersList.size(); i++) {
								if (stickersList.get(i).getCatId() == catId) {
									if (list == null || list.size() == 0) {
										list = stickersList.get(i).getEmoImgList();
									}
									
									listIndex = i;
									isStickers = true;
									catType = stickersList.get(i).getCatType();
									break;
								}
							}
							if (!isStickers) {
								for (i = 0; i < bubbleList.size(); i++) {
									if (bubbleList.get(i).getCatId() == catId) {
										if (list == null || list.size() == 0) {
											list = bubbleList.get(i).getEmoImgList();
										}
										
										listIndex = i;
										catType = bubbleList.get(i).getCatType();
										break;
									}
								}
							}
						}
						// A category with no list here or from the server gets an empty one.
						if (list == null) {
							list = new ArrayList<EmoticonImg>();
						}
						for (i = 0; i < list.size(); i++) {
							EmoticonImg emoImg = list.get(i);
							// catType is still empty when no category matched; the first image's
							// type is then used.
							if ( catType == null || catType.isEmpty()) {
								catType = emoImg.getCatType();
							}
							// Only emoji images get an ImageView and an image download; sticker
							// and bubble lists are only stored.
							if (catType.equals(EmoticonCatType.EMOJI.getName())) {
								ImageView imgView = new ImageView(CharacterActivity.this);
								emoImg.setImgView(imgView);
								DownloadEmoCategoryImgTask task = new DownloadEmoCategoryImgTask(CharacterActivity.this, CharacterActivity.this);
								task.setCatImg(list.get(i));
								task.execute();
							}
						}
						
						// save the downloaded image list to local database
						if (list.size() > 0) {
							// The database write is skipped for an empty list.
							dbManager.updateEmojiImageList(list, catType);
						}
						if (catType.equals(EmoticonCatType.EMOJI.getName())) {
							emoticonCatList.get(listIndex).setEmoImgList(list);
							// reset the adapter
							if (charPageAdapter != null && charPageAdapter.getGridAdapterList() != null) {
								// Uses listIndex as the grid-adapter index, which relies on the
								// adapter's grid list being in the same order as emoticonCatList.
								charPageAdapter.getGridAdapterList().get(listIndex).setCharacterResList(emoticonCatList.get(listIndex).getEmoImgList());
								charPageAdapter.getGridAdapterList().get(listIndex).notifyDataSetChanged();
							}
						}
						
						// Marking the category updated stops downloadCategoryImgList and the bulk
						// loaders from requesting it again.
						if (catType.equals(EmoticonCatType.EMOJI.getName())) {
							emoticonCatList.get(listIndex).setUpdated(true);
						} else if (catType.equals(EmoticonCatType.BUBBLE.getName())) {
							bubbleList.get(listIndex).setUpdated(true);
						} else {
							stickersList.get(listIndex).setUpdated(true);
						}
						
						// After the first image list is downloaded, download the sticker and bubble lists too
						if (downloadImgListCounter == 1) {
							downloadAllStickers();
							downloadAllBubble();
						}
					}
				});
			} else if (updatetype.equals(StatusUpdate.Updates.DOWNLOAD_IMG_FROM_WEB_FINISH)) {
				// refresh the UI when the IMG from web is downloaded 
				runOnUiThread(new Runnable() {
					public void run() {
						DownloadImgFromWebResult result = (DownloadImgFromWebResult)payload;
						
						int imgType = result.getImgType();
						// A finished emoji image is located by category id and gif id, then the
						// grid adapter at the same index as its category is refreshed.
						if (imgType == DownloadImgFromWebResult.IMG_TYPE_CAT_IMG) {
							for (int i = 0; i < emoticonCatList.size(); i++) {
								EmoticonCategory emo = emoticonCatList.get(i);
								if (emo.getCatId() == result.getCatId()) {
									List<EmoticonImg> imgList = emo.getEmoImgList();
									for (int k = 0; k < imgList.size(); k++) {
										if (imgList.get(k).getGifId() == result.getGifId()) {
											// display the emoji image
											charPageAdapter.getGridAdapterList().get(i).notifyDataSetChanged();
											break;
										}
									}
									break;
								}
							}
						} else if (imgType == DownloadImgFromWebResult.IMG_TYPE_CAT_TAB) {
							// A finished tab icon is placed using the tab index the download was
							// started with, at child 0 of that tab.
							LinearLayout layout = (LinearLayout) findViewById(R.id.mycat_list);
							int index = result.getTabIndex();
							RelativeLayout rlayout = (RelativeLayout) layout.getChildAt(index);
							ImageView imgView = (ImageView)rlayout.getChildAt(0);
							imgView.setScaleType(ScaleType.FIT_END);

							if (imgView != null) {
								ImageLoader.getInstance().displayImage(Utils.getResLocalFileSuffix(CharacterActivity.this) + result.getFilename(), imgView, imgLoaderOptions);
							}
						}
					}
				});
			} else if (updatetype.equals(StatusUpdate.Updates.DOWNLOAD_CAT_IMG_FINISH)) {
				// refresh the UI when the IMG from web is downloaded 
				runOnUiThread(new Runnable() {
					public void run() {
						DownloadImgFromWebResult result = (DownloadImgFromWebResult)payload;
						// Same refresh as the emoji-image case: the grid for the matching category
						// is redrawn once the gif id is found in it.
						int catId = result.getCatId();
						int gifId = result.getGifId();

						for (int i = 0; i < emoticonCatList.size(); i++) {
							if (emoticonCatList.get(i).getCatId() == catId) {
								List<EmoticonImg> imgList = emoticonCatList.get(i).getEmoImgList();
								for (int k = 0; k < imgList.size(); k++) {
									if (gifId == imgList.get(k).getGifId()) {
										charPageAdapter.getGridAdapterList().get(i).notifyDataSetChanged();
										break;
									}
								}

								break;
							}
						}
					}
				});
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// reset facebook Like button image
		Utils.setFBbtn(this, true);
	}

	private void loadLocalCategory() {
		// get character sticker from local database
		dbEmoticonCatList = dbManager.getAllDownloadedEmojiCatList(EmoticonCatType.EMOJI.getName());

		// load a category image list from database
		for (int i = 0; i < dbEmoticonCatList.size(); i++) {
			EmoticonCategory emo = dbEmoticonCatList.get(i);
			// Each category's images are loaded now so the database fallback in update already has
			// its grids.
			List<EmoticonImg> imgList = dbManager.getEmojiCatImgList(emo.getCatId());
			emo.setEmoImgList(imgList);
		}

		// start downloading the category list from server asynchronously
		downloadEmoCategoryFromServer();
	}

	// getters & setters
	public DisplayImageOptions getImgLoaderOptions() {
		return imgLoaderOptions;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect the pages and tabs.
	 */
	public List<EmoticonCategory> getEmoticonCatList() {
		return emoticonCatList;
	}

	public void setEmoticonCatList(List<EmoticonCategory> emoticonCatList) {
		this.emoticonCatList = emoticonCatList;
	}
	
	@Override
	public void onBackPressed() {
		
		// close the Facebook popup if it is showing
		boolean isFbShowPopup = FBPage.getInstance(this).closePopup();
		if (!isFbShowPopup) {
			super.onBackPressed();
		}
	}

	// getters & setters
	public ProgressDialog getDialog() {
		return dialog;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}
}
