/*
 * Feeds an expandable list with categories as groups and their subcategories as children. Each
 * child row offers buttons to open articles or select the item, plus a progress bar and retry
 * button. Every child callback starts a new SubCategoryLoader for the group and waits at most 100
 * ms for it. A timeout gives one "Loading..." placeholder row, and a result that is not a List
 * gives an "Error..." placeholder, because the loader returns the exception instead of the list.
 * When a loader finishes with a list fetched without cache it calls notifyDataSetChanged, so the
 * list queries this adapter again. The click listeners read the culture, categories and listener
 * fields directly.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;
import nax.naxan.naxReader.specific.Feedzilla.newsbrowser.CategorySelection;

public final class CategoryAdapter extends BaseExpandableListAdapter {

	/**
	 * Group data; every element is cast to Category where it is read.
	 */
	List categories;
	/**
	 * Passed by the click listeners as the "culture_code" extra to ArticleList.
	 */
	Culture culture;
	/**
	 * Set through setItemActionListener and called by both select listeners, so it must be set
	 * before any select button is pressed.
	 */
	ItemActionListener listener;
	private CategorySelection selection;
	
	public CategoryAdapter(CategorySelection selection, List categories, Culture culture) {
		super();
		this.categories = categories;
		this.culture = culture;
		this.selection = selection;
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// Each call starts a new loader task for the group, then blocks the calling thread for up
		// to 100 ms waiting for it.
		SubCategoryLoader ldr = new SubCategoryLoader(this);
		ldr.execute(new Integer[]{groupPosition});
		List subcats = new ArrayList();
		SubCategory errSubcat = new SubCategory();
		// placeholder ids: -910197812 = still loading, -910197813 = load failed
		errSubcat.display_subcategory_name = "Loading...";
		errSubcat.subcategory_id = -910197812;
		subcats.add(errSubcat);
		// If the task returns, for example, an IOException object, the cast to List throws
		// ClassCastException and subcats still holds only the placeholder, now relabelled
		// "Error...". On a timeout it stays "Loading...". In both cases only childPosition 0
		// exists, which matches getChildrenCount returning 1.
		try {
			 subcats = (List)ldr.get(100L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {}
		catch(ClassCastException e){
			errSubcat.subcategory_id = -910197813;
			errSubcat.display_subcategory_name = "Error...";
		}
		return subcats.get(childPosition);
	}

	@Override
	public final long getCombinedChildId(long groupId, long childId) {
		// Scales the group id by 10^7, so group 5 with child 42 gives 50,000,042; distinct pairs
		// stay distinct while child ids lie in 0..9,999,999.
		return 10000000L * groupId + childId;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		SubCategoryLoader ldr = new SubCategoryLoader(this);
		ldr.execute(new Integer[]{groupPosition});
		List subcats = new ArrayList();
		
		// A timeout returns the loading id and a non-list result returns the error id. An
		// interrupted or failed wait falls through with subcats still empty.
		try {
			 subcats = (List)ldr.get(100L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | ExecutionException e) {
		} catch(TimeoutException e){
			return -910197812L;
		}
		catch(ClassCastException e){
			return -910197813L;
		}
		return ((SubCategory) subcats.get(childPosition)).subcategory_id;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final View getChildView(final int groupPosition, 
			final int childPosition, 
			final boolean isLastChild, 
			View convertView, 
			final ViewGroup parent) {

		// Any exception while binding is printed, and the row is returned as far as it was bound.
		try {
		
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
				  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.fz_listitem_category, null);
			}
			
			CategoryViewHolder holder = (CategoryViewHolder)convertView.getTag(); 
			 
			// A row without a tagged holder gets one built from its child views and stored, so
			// later binds skip the lookups.
			if (holder == null){
				holder = new CategoryViewHolder(this);
				
				holder.name = (TextView) convertView
				  .findViewById(R.id.categoryname);
				holder.description = (TextView) convertView
				  .findViewById(R.id.categorydescription);
				holder.showContentButton = (ImageButton) convertView
				  .findViewById(R.id.showContent);
				holder.selectButton = (ImageButton) convertView
				  .findViewById(R.id.selectForFeed);
				holder.progressBar = (ProgressBar) convertView
				  .findViewById(R.id.progressBar);
				holder.retryButton = (ImageButton) convertView
				  .findViewById(R.id.retryButton);
				
				convertView.setTag(holder);
			}
				  
			List subcats; 
			SubCategoryLoader ldr = new SubCategoryLoader(this);
			ldr.execute(new Integer[]{groupPosition});
			// Starts as the loading placeholder and is kept as such if the wait times out, is
			// interrupted or fails.
			SubCategory subcat = new SubCategory();
			subcat.display_subcategory_name = "Loading...";
			subcat.subcategory_id = -910197812;
			try {
				subcats = (List) ldr.get(100L, TimeUnit.MILLISECONDS);
				subcat = (SubCategory) subcats.get(childPosition);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {}
			catch(ClassCastException e){
				// The error placeholder records the group in category_id and is attached to the
				// retry button's tag.
				subcat.display_subcategory_name = "Error...";
				subcat.subcategory_id = -910197813;
				subcat.category_id = groupPosition;
				holder.retryButton.setTag(subcat);
			}
			
			holder.name.setText(subcat.display_subcategory_name);
			holder.description.setText(subcat.english_subcategory_name);

			// The id decides which controls show: loading shows only the progress bar, error shows
			// only the retry button, and a real subcategory shows the open and select buttons.
			if(subcat.subcategory_id == -910197812){
				holder.retryButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.showContentButton.setVisibility(View.GONE);
				holder.selectButton.setVisibility(View.GONE);
			}
			else if(subcat.subcategory_id == -910197813){
				holder.retryButton.setVisibility(View.VISIBLE);
				holder.retryButton
				  .setOnClickListener(new RetryClickListener(this, groupPosition));
				holder.progressBar.setVisibility(View.GONE);
				holder.showContentButton.setVisibility(View.GONE);
				holder.selectButton.setVisibility(View.GONE);
			}else{
				holder.retryButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.showContentButton.setVisibility(View.VISIBLE);
				holder.selectButton.setVisibility(View.VISIBLE);
			}

			// Listeners are reattached on every bind because a recycled row may have shown another
			// position. They capture positions and look the subcategory up again when clicked.
			holder.showContentButton
			  .setOnClickListener(new SubCategoryClickListener(this, groupPosition, childPosition));
			// Buttons that can take focus inside a list row stop the row itself from receiving
			// clicks, so focus is turned off.
			holder.showContentButton.setFocusable(false);
			
			holder.selectButton.setFocusable(false);
			holder.selectButton
			  .setOnClickListener(new SubCategorySelectListener(this, groupPosition, childPosition));
			
		} catch (Exception ex){
			ex.printStackTrace();
		}

		return convertView;

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final int getChildrenCount(int groupPosition) {
		// Returns the list size once loaded. It returns 1 for the single placeholder row while
		// loading or after an error, and 0 when the wait is interrupted or the task fails.
		SubCategoryLoader ldr = new SubCategoryLoader(this);
		ldr.execute(new Integer[]{groupPosition});
		try {
			return ((List)ldr.get(100L, TimeUnit.MILLISECONDS)).size();
		} catch (InterruptedException | ExecutionException e) {
			return 0;
		} catch (TimeoutException e) {
			return 1;
		}
		catch(ClassCastException e){
			return 1;
		}
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return categories.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		// Uses the category's own id rather than its position, which is what hasStableIds
		// promises.
		return ((Category) categories.get(groupPosition)).category_id;
	}

	@Override
	public final View getGroupView(final int groupPosition, boolean isExpanded,
	  View convertView, ViewGroup parent) {

		try {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
				  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.fz_listitem_category, null);
			}
			
			// This tag is never set here, so a group row rebuilds its holder on every bind. Its
			// progressBar and retryButton stay unassigned.
			CategoryViewHolder holder = (CategoryViewHolder)convertView.getTag(); 
			
			if (holder == null){
				holder = new CategoryViewHolder(this);
				
				holder.name = (TextView) convertView.findViewById(R.id.categoryname);
				holder.description = (TextView) convertView.findViewById(R.id.categorydescription);
				holder.showContentButton = (ImageButton) convertView.findViewById(R.id.showContent);
				holder.selectButton = (ImageButton) convertView.findViewById(R.id.selectForFeed);
				
			}
			
			holder.name.setText(((Category) categories.get(groupPosition)).display_category_name);
			holder.description.setText(((Category) categories.get(groupPosition)).english_category_name);

			holder.showContentButton.setOnClickListener(new CategoryClickListener(this, groupPosition));
			// Reports a group selection to the listener with child position -1.
			holder.selectButton.setOnClickListener(new CategorySelectListener(this, groupPosition));
			
			holder.showContentButton.setFocusable(false);
			holder.selectButton.setFocusable(false);
			holder.showContentButton.setVisibility(View.VISIBLE);
			holder.selectButton.setVisibility(View.VISIBLE);
			
		} catch (Exception ex){
			ex.printStackTrace();
		}

		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces any earlier listener; both select listeners call it at click time.
	 */
	public final void setItemActionListener(ItemActionListener listener){
		this.listener = listener;
	}
}
