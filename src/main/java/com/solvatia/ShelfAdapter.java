package com.solvatia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ShelfAdapter extends SimpleAdapter: it is an adapter use to customize the display of Shelves.
 * 
 */
public class ShelfAdapter extends SimpleAdapter
{
	private Context context;
	private ArrayList items;
	private ArrayList pictureDrawables;

	/**
	 * Basic ShelfAdapter constructor; it uses data supplied by the parent class
	 * SimpleAdapter and adds a list of items and a list of drawables.
	 * 
	 * @param context
	 * @param data
	 * @param layoutResource
	 * @param from
	 * @param to
	 * @param items
	 * @param pictureDrawables
	 */
	public ShelfAdapter(Context context, List data,
			int layoutResource, String[] from, int[] to, ArrayList items,
			ArrayList pictureDrawables)
	{
		super(context, data, layoutResource, from, to);
		this.context = context;
		this.items = items;
		this.pictureDrawables = pictureDrawables;
	}

	/**
	 * This method gets called when we want to update a row (which client code
	 * does via a call to
	 * {@link ShelfAdapter#notifyDataSetChanged() notifyDataSetChanged}
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// SimpleAdapter binds the from/to fields first. This method then sets the picture,
		// affordability, lock and stock views.
		View vi = super.getView(position, convertView, parent);

		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) this.getItem(position);
		// Field 5 is both the key for the shelf lookup and the index into pictureDrawables, so it
		// must be valid for both.
		Integer itemId = (Integer)map.get(GameData.shelfFieldNames[5]);
                ShelfItem relatedShelfItem = ShelfLoader.getInstance().getShelves().get(itemId);

                TextView view = (TextView) vi.findViewById(R.id.textViewShelfPicture);
                view.setText("");
		view.setBackgroundDrawable(
			(Drawable) this.pictureDrawables.get((Integer)map.get(GameData.shelfFieldNames[5])));

		view = (TextView) vi.findViewById(R.id.textViewIsAffordable);
		view.setText("");
		// Fields 6 and 0 must be non-null Booleans, or unboxing throws. When field 6 is false, the
		// marker shows and the row gets the grey frame; otherwise the layout's own frame.
		if (((Boolean)map.get(GameData.shelfFieldNames[6]))) {
			view.setVisibility(View.INVISIBLE);
			vi.findViewById(R.id.linearLayoutShelfRow).setBackgroundResource(R.drawable.frame_white_golden_drawable);
		}
		else { 
			view.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) vi.findViewById(R.id.linearLayoutShelfRow);
		    layout.setBackgroundResource(R.drawable.frame_grey_drawable);
		}
		
		view = (TextView) vi.findViewById(R.id.textViewLockState);
		view.setText("");
		if (((Boolean)map.get(GameData.shelfFieldNames[0]))) view.setVisibility(View.INVISIBLE);
		else view.setVisibility(View.VISIBLE);
	
		
		view.setText("");
		// For any of these bits, the row shows the stock capacity and hides both price views;
		// otherwise both price views show.
		if ((relatedShelfItem.hasFlag2(1048576) ||
		    relatedShelfItem.hasFlag2(2097152) ||
		    relatedShelfItem.hasFlag2(262144) ||
		    relatedShelfItem.hasFlag2(33554432) ||
		    relatedShelfItem.hasFlag2(67108864) ||
		    relatedShelfItem.hasFlag2(4194304)))
		{
			LinearLayout row = (LinearLayout) vi.findViewById(R.id.linearLayoutShelfRow);
			view = (TextView) row.findViewById(R.id.textViewStockMax);
			view.setText(Integer.toString(relatedShelfItem.getStockCapacity()));
			row.findViewById(R.id.textViewItemPrice).setVisibility(View.GONE);
			row.findViewById(R.id.ImageViewItemPrice).setVisibility(View.GONE);
		}
		else {
			vi.findViewById(R.id.textViewItemPrice).setVisibility(View.VISIBLE);
			vi.findViewById(R.id.ImageViewItemPrice).setVisibility(View.VISIBLE);
		}
				
		return vi;
	}
}
