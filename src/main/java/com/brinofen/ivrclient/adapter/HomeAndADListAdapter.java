/*
 * Binds a list of BaseInfo records to home-screen rows, picking one of two row layouts by
 * SysConfig.bNewVersion and filling each row from the record's numeric "type" and "tagType"
 * fields. Rows are recycled through a ViewHolder stored as the view tag, so every bind has to
 * reset whatever the previous record set on the same views. Icons load through the shared
 * FinalBitmap with a display config sized in the constructor. A custom displayer marks an
 * ImageView once its icon has loaded, and getView reads that mark together with the stored URL to
 * avoid reloading an icon that is already shown. While setInMeasure(true) is in effect, getView
 * hands back views without binding any data.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.utils.PictureUtils;
import com.brinofen.ivrclient.data.ConstantTools;
import org.zalvilor.view.InMeasureListener;

/**
 * 首页适配器
 */
public class HomeAndADListAdapter extends BaseListAdapter implements InMeasureListener
{
    String lOGTAG = "HomeAndADListAdapter";
    /**
     * Backing list; setList copies the caller's elements into it instead of keeping the caller's
     * list, so later changes to that list do not reach the adapter.
     */
    protected List<BaseInfo> list = new ArrayList<BaseInfo>();
    /**
     * Read back through isHasAdView; setHasAdView and setAdAdapter are the only writers.
     */
    private boolean hasAdView = false;
    /**
     * Shared image loader taken from the application's global object registry by class name;
     * getView calls it without a null check, so it must be registered before rows are bound.
     */
    FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());
    /**
     * Placeholder decoded once in the constructor and shown while an icon loads or when a record
     * has no icon; recyle recycles it.
     */
    private Bitmap defaultbitmap = null;
    boolean change = true;
    protected int rounded = 15;
    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated;
     * ll_category is looked up only for the new-version layout and stays null otherwise.
     */
    private class ViewHolder
    {
        ImageView business_call;
        TextView business_collect_num;
        ImageView business_collect_icon;
        TextView business_play_num;
        TextView business_desc;
        ImageView business_icon;
        TextView business_name;
        TextView business_category;
        LinearLayout ll_main;
        LinearLayout ll_num;
        ImageView img_tag;
        View ll_category;
    }
    
    /**
     * Display config shared by every icon load, built in the constructor; recyle sets it to null.
     */
    BitmapDisplayConfig mBDC;
    public boolean isHasAdView()
    {
        return hasAdView;
    }
    
    public void setHasAdView(boolean hasAdView)
    {
        this.hasAdView = hasAdView;
    }
    
    
    protected LayoutInflater mInflater;
    protected Context context;
    public BaseAdapter getAdAdapter()
    {
        return adAdapter;
    }
    
    public void setAdAdapter(BaseAdapter adAdapter)
    {
        this.hasAdView = true;
    }
    
    protected BaseAdapter adAdapter;
    View.OnClickListener onChildViewClickListener;
    
    public View.OnClickListener getOnChildViewClickListener()
    {
        return onChildViewClickListener;
    }
    
    public void setOnChildViewClickListener(View.OnClickListener onChildViewClickListener)
    {
        this.onChildViewClickListener = onChildViewClickListener;
    }
    
    /**
     * Decoded icons are sized to a square half the screen width, so on a 1080-pixel-wide screen
     * each icon bitmap is requested at 540 by 540.
     */
    public HomeAndADListAdapter(Context context)
    {
        super(context, null);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) Math.floor(dm.widthPixels / 2);
        mBDC = new BitmapDisplayConfig();
        mBDC.setBitmapWidth(width);
        mBDC.setBitmapHeight(width);
        mBDC.setAnimation(null);
        mBDC.setAnimationType(1);
        // The displayer sets tag_key_boolean to true on the view before delegating, and getView
        // checks that mark to decide whether an icon still needs loading.
        mBDC.displayer = new SimpleDisplayer() {
            @Override
            public void showSuccess(View imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig) {    
                imageView.setTag(R.string.tag_key_boolean, true);
                super.showSuccess(imageView, bitmap, displayConfig);
            }
        };
        defaultbitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_default);
    }
    
    public List<BaseInfo> getList()
    {
        return this.list;
    }
    
    /**
     * Replaces the contents in place; a null argument leaves the current rows untouched instead of
     * clearing them.
     */
    public void setList(List<BaseInfo> list)
    {
        if (list != null)
        {
            this.list.clear();
            this.list.addAll(list);
        }
    }
    
    /**
     * After this, getCount returns 0 and the setList overloads can refill the list.
     */
    public void setListNull()
    {
        if (this.list != null)
        {
            this.list.clear();
        }
        this.list = new ArrayList<BaseInfo>();
    }

    /**
     * Releases the placeholder bitmap and the display config, which getView uses for every row, so
     * call it only once no more rows will be bound.
     */
    public void recyle(){
		mBDC = null;
		if (defaultbitmap != null) {
			defaultbitmap.recycle();
		}
    }
    
    /**
     * With append true the records go after the existing ones; with append false this behaves like
     * setList(list). A null list changes nothing in either case.
     */
    public void setList(List<BaseInfo> list, boolean append)
    {
        if (list != null && append)
        {
            for (BaseInfo bean : list)
            {
                this.list.add(bean);
            }
        }
        else if (list != null)
        {
            this.list.clear();
            this.list.addAll(list);
        }
    }
    
    public int getCount()
    {
        return list == null ? 0 : list.size();
    }
    
    public BaseInfo getItem(int position)
    {
        return list == null ? null : list.get(position - 1);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * True while the owning list measures itself; set through setInMeasure from InMeasureListener.
     */
    boolean mbInMeasure = false;
    
    /**
     * Reuses convertView's ViewHolder when one is supplied, otherwise inflates the layout chosen
     * by bNewVersion, then fills the badge, texts, counts and icon from the record at position.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // Only the new-version layout has the category container, so ll_category is looked up
            // here and nowhere else.
            if ( SysConfig.bNewVersion) {
            	convertView = mInflater.inflate(
                        R.layout.home_item_yyzz, null);
            	viewHolder.ll_category = convertView.findViewById(R.id.relativeLayout_category);
			}else {
				convertView = mInflater.inflate(
                        R.layout.home_item, null);
			}
            viewHolder.business_call = (ImageView)convertView.findViewById(R.id.business_call);
            viewHolder.business_collect_num = (TextView)convertView.findViewById(R.id.business_collect_num);
            viewHolder.business_collect_icon = (ImageView)convertView.findViewById(R.id.iv_business_collect_num);
            viewHolder.business_play_num = (TextView)convertView.findViewById(R.id.business_play_num);
            viewHolder.business_desc = (TextView)convertView.findViewById(R.id.business_desc);
            viewHolder.business_icon = (ImageView)convertView.findViewById(R.id.business_icon);
            viewHolder.business_name = (TextView)convertView.findViewById(R.id.business_name);
            viewHolder.ll_num = (LinearLayout)convertView.findViewById(R.id.LinearLayout_num);
            viewHolder.img_tag = (ImageView)convertView.findViewById(R.id.img_tag);
            viewHolder.business_category = (TextView)convertView.findViewById(R.id.business_category);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Measuring needs only the row's size, so binding is skipped and the row keeps whatever
        // data it showed before.
        if (mbInMeasure)
        {
            return convertView;
        }
        final BaseInfo bean = list.get(position);
        // The row and its call button both carry the record and position under the same tag keys,
        // so click handling can recover the row from either view.
        convertView.setTag(R.string.tag_key_obj, bean);
        convertView.setTag(R.string.tag_collect_position, position);
        
        int iType = -1;
        // type must be absent or a decimal string: a missing type gives -1 and ends up in the
        // default case, but unlike tagType below it is parsed without a catch.
        if (bean.getInfo("type") == null)
        {
            iType = -1;
        }
        else
        {
            iType = Integer.valueOf((String)bean.getInfo("type"));
        }
        
        int tagType = -1;
        // A missing or unparsable tagType leaves the value at -1, which hides the badge in the
        // default case.
        try {
        	if ((String) bean.getInfo("tagType") == null) {
        		tagType = -1;
        	} else
        		tagType = Integer.valueOf((String) bean.getInfo("tagType"));
		} catch (Exception e) {
		}
        
        switch (tagType) {
        case 1:
        	viewHolder.img_tag.setVisibility(View.VISIBLE);
			viewHolder.img_tag.setBackgroundResource(R.drawable.home_tag_award);
			break;
        case 2:
        	viewHolder.img_tag.setVisibility(View.VISIBLE);
			viewHolder.img_tag.setBackgroundResource(R.drawable.home_tag_new);
			break;
        case 3:
        	viewHolder.img_tag.setVisibility(View.VISIBLE);
			viewHolder.img_tag.setBackgroundResource(R.drawable.home_tag_hot);
			break;
		// For monthly members this case hides the tag.
		case 4://月租会员
			if (!MyApplication.getInstance().getSysCfg().isMonthly()) {
				viewHolder.img_tag.setVisibility(View.VISIBLE);
				viewHolder.img_tag.setBackgroundResource(R.drawable.home_tag_free);	
			} else {
				viewHolder.img_tag.setVisibility(View.GONE);
			}
			break;
		default:
			viewHolder.img_tag.setVisibility(View.GONE);
			break;
		}
        String icon = null;
        String name = null;
        String desc = null;
        String playNum = null;
        String collectNum = null;
        String category = null;
        viewHolder.business_call.setTag(R.string.tag_key_obj, bean);
        viewHolder.business_call.setTag(R.string.tag_collect_position, position);
        // Each type fills a different set of fields; any field a type leaves null is written to
        // its TextView as null and shows empty.
        switch (iType)
        {
            case 1:
            	viewHolder.ll_num.setVisibility(View.VISIBLE);
                icon = (String)bean.getInfo("icon");
                name = (String)bean.getInfo("name");
                category = (String)bean.getInfo("category");
                // The new-version layout shows download and test counts in place of collect and
                // play counts.
                if ( SysConfig.bNewVersion) {
                	collectNum = (String)bean.getInfo("downNum");
                	playNum = (String)bean.getInfo("testNum");
				}else {
	                collectNum = (String)bean.getInfo("collectNum");
	                playNum = (String)bean.getInfo("playNum");
				}
                String price = (String)bean.getInfo("price");
                if (price == null)
                {
                    desc = "";
                }
                else
                {
                    desc = price;
                }
                viewHolder.business_call.setBackgroundResource(R.drawable.btn_call);
                break;
            case 2:
            	viewHolder.ll_num.setVisibility(View.VISIBLE);
                icon = (String)bean.getInfo("icon");
                name = (String)bean.getInfo("name");
                desc = (String)bean.getInfo("desc");
                playNum = (String)bean.getInfo("playNum");
                category = (String)bean.getInfo("category");
                if ( SysConfig.bNewVersion) {
                	collectNum = (String)bean.getInfo("downNum");
                	viewHolder.business_call.setBackgroundResource(R.drawable.song_list_icon_enter);
                	
				}else {
	                collectNum = (String)bean.getInfo("collectNum");
	                viewHolder.business_call.setBackgroundResource(R.drawable.btn_item_play);
				}
                
                break;
            case 3:
            	viewHolder.ll_num.setVisibility(View.GONE);
                icon = (String)bean.getInfo("icon");
                name = (String)bean.getInfo("name");
                 // Type 3 puts the price, between two resource strings, before the description. An
                 // empty or null price adds nothing, and so does a null description.
                 price = (String)bean.getInfo("price");
                desc = ((price != null && !price.equals("")) ? 
                			context.getString(R.string.price_desc) + price + context.getString(R.string.price_yuan) : "")
                			+(bean.getInfo("desc") == null ? "" : (String)bean.getInfo("desc"));
                viewHolder.business_call.setBackgroundResource(R.drawable.home_to_more_icon);
                break;
            // Type 6 shows the home_tag_zt badge whenever the record has a tagType key at all,
            // overriding the badge chosen above, then falls through to the type 5 handling.
            case 6:
            	if (bean.getInfoMap().containsKey("tagType")) {
			    	viewHolder.img_tag.setVisibility(View.VISIBLE);
					viewHolder.img_tag.setBackgroundResource(R.drawable.home_tag_zt);
				}
            case 5:
            	viewHolder.ll_num.setVisibility(View.GONE);
                icon = (String)bean.getInfo("icon");
                name = (String)bean.getInfo("name");
                desc = (String)bean.getInfo("desc");
                viewHolder.business_call.setBackgroundResource(R.drawable.home_to_more_icon);
                break;
            default:
                break;
        }
        // The category text is written only when it is non-empty, and ll_category is shown or
        // hidden only in the new-version layout, the only one that has it.
        if (category == null || category.equals("")) {
        	
        	if ( SysConfig.bNewVersion) {
        		viewHolder.ll_category.setVisibility(View.GONE);
			}
		}else {
			viewHolder.business_category.setText(category);
			if ( SysConfig.bNewVersion) {
				viewHolder.ll_category.setVisibility(View.VISIBLE);
			}
		}
        viewHolder.business_name.setText(name);
        viewHolder.business_desc.setText(desc);
        // Counts show as they are up to 9999 and are capped above that: "42" stays "42", "12345"
        // becomes "9999+", and null, empty or non-numeric values such as "abc" become "0".
        if (collectNum == null || collectNum.equals("")
        		|| !ConstantTools.isNumeric(collectNum)) {//是否为数字
        	collectNum = "0";
		}else {
			if (Integer.valueOf(collectNum) > 9999) {//大于9999，显示9999+
				collectNum = "9999+";
			}
		}
        if (playNum == null || playNum.equals("")
        		|| !ConstantTools.isNumeric(playNum)) {
        	playNum = "0";
		}else {
			if (Integer.valueOf(playNum) > 9999) {
				playNum = "9999+";
			}
		}
        viewHolder.business_collect_num.setText(collectNum);
        
        // In the new-version layout the collect count is hidden for type 1 and shown for type 2;
        // in the old layout it is hidden whenever SysConfig.bCollection is false.
        if (SysConfig.bNewVersion) {
			if (iType == 1) {
				viewHolder.business_collect_icon.setVisibility(View.GONE);
				viewHolder.business_collect_num.setVisibility(View.GONE);
			}else if (iType == 2) {
				viewHolder.business_collect_icon.setVisibility(View.VISIBLE);
				viewHolder.business_collect_num.setVisibility(View.VISIBLE);
			}
		}else {
			if (!SysConfig.bCollection) {
				viewHolder.business_collect_icon.setVisibility(View.GONE);
				viewHolder.business_collect_num.setVisibility(View.GONE);
			}
		}
        viewHolder.business_play_num.setText(playNum);

        // The icon view's tags hold the URL last requested for it and whether that request
        // finished.
        String showIconUrl =  (String)viewHolder.business_icon.getTag(R.string.key_url);
        Boolean bShow =  (Boolean)viewHolder.business_icon.getTag(R.string.tag_key_boolean);
        if (icon != null && !icon.equals(""))
        {
            // A load starts only when the URL differs from the one already requested or that
            // request has not succeeded, so rebinding a row whose icon has loaded keeps the bitmap
            // without another request.
            if (showIconUrl == null || !showIconUrl.equals(icon) || bShow == null || !bShow)
            {
                // The placeholder and a false mark are set before the request so the recycled view
                // does not keep showing the previous row's icon while the new one loads.
                viewHolder.business_icon.setImageBitmap(defaultbitmap);  
                viewHolder.business_icon.setTag(R.string.key_url, icon);  
                viewHolder.business_icon.setTag(R.string.tag_key_boolean, false);  
                fb.display(viewHolder.business_icon, icon, mBDC);
            }
        }
        else
        {
        	
        	// With no icon URL the tags are reset, so a URL that arrives later is treated as new
        	// and loaded.
        	viewHolder.business_icon.setTag(R.string.key_url, icon);  
        	viewHolder.business_icon.setTag(R.string.tag_key_boolean, false);  
            viewHolder.business_icon.setImageBitmap(PictureUtils.getResBitmap(context, R.drawable.icon_default));
        }
        return convertView;
    }
    
    @Override
    public void setInMeasure(boolean bIn)
    {
        mbInMeasure = bIn;
    }
}
