/*
 * Models a store with its address, contact details, display flags and feedback form, and orders
 * stores by distance for sorting. The form is held as sections of items plus conditions whose
 * actions name items; getHiddenItemIds gathers the items a SHOW action targets into a cache on
 * first use. addRatingItem and addCommentItem append the main rating and comment items to a
 * section, marking the label with " *" when the store requires that input.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.rennotia.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Data model of a store.
 */
public class Store extends DrawableItem implements Serializable, Comparable {
  
  private String  category,
                  name,
                  suffix,
                  prefix;  
  
  public double   latitude,
                  longitude;
  
  public String   previewIconUrl;
  
  public String   storeId,         // store's ID
                  gplaceId;
                                    
  public int      color;  
  
  /**
   * Built on the first call to getHiddenItemIds and never cleared. Actions added to conditions
   * later will not appear.
   */
  private HashSet hiddenItemCache = null;
  
  public String   placeReference,
                  description;
  
  public String   zipCode,
                  street,
                  city,
                  googlePlacesUrl;
  
  public String   welcomeMessage,
                  phone,
                  specials,
                  website,
                  storeImageUrl,
                  storeDetails,
                  email,
                  twitter;
  
  public boolean  hasInfoScreen = false,
                  reviewed = false,
                  sponsored = false,
                  ratingRequired = false,
                  commentRequired = false,
                  emailRequired = false,
                  hideAttachImage = false,
                  hidePersonalData = false,
                  hideDeclaredTimestamp = true,
                  hideGeneralRating = false,
                  premium,
                  hideGeneralComment = false,
                  detailsLoaded = false;
  
  public String   facebookUrl;
  
  public String   imageUrl;
  
  // used for sorting
  private double  distance;                       
  
  public transient Drawable icon;
  
  /**
   * Both lists start empty, so a store without form data yields no sections and no hidden items.
   */
  public ArrayList<FormSection> sections = new ArrayList<FormSection>();
  public ArrayList<Condition> conditions = new ArrayList<Condition>();
  public ViewMode viewMode = ViewMode.STD_VIEW_MODE;
  
  public final void setDistance(double distance) {
    this.distance = distance;
  }
  
  public final double getDistance() {
    return distance;
  }
  
  /**
   * Returns a copy of the set of the ids of all items that a SHOW action targets; those items
   * start hidden.
   */
  public final Set<Integer> getHiddenItemIds() {    
    // The first call must come after conditions are filled; with no conditions an empty set is
    // cached.
    if (hiddenItemCache == null) {
    
                        // we create a hashset of all the hidden items
      hiddenItemCache = new HashSet();
      for (Condition condition : conditions) {
        for(SerializableRecord item : condition.actions) {
          if (item.displayRule == DisplayRule.SHOW) {            
            hiddenItemCache.add(item.itemId);
          }
        }
      }
    }    
    // A fresh copy is returned each time, so a caller can change it without touching the cache.
    return new HashSet<Integer>(hiddenItemCache);
  }
  
  @Override  
  public final int compareTo(Object another) {    
    // Sorts by distance ascending. On a tie, the store with the smaller numeric storeId sorts
    // after the other, and equal storeIds compare equal. A storeId that is not numeric throws
    // NumberFormatException.
    if (distance < ((Store)another).distance)
      return -1;
    else 
      if (distance == ((Store)another).distance) {
        return Integer.compare(Integer.parseInt(((Store)another).storeId), Integer.parseInt(storeId));
      }
      else
      return 1;
  }
  
  public Store(Context context) {
    // Reads the default text color from the context's resources, so a store cannot be built
    // without a context.
    this.color = context.getResources().getColor(R.color.data_style_text);
  }
  
  public final void setName(String name) { this.name = name; }
  public final void setCategory(String category) { this.category = category; }
  public final String getCategory() { return category; }
  public final String getName() { return name; }
  
  public final void setPrefix(String prefix) { 
    this.prefix = prefix;
    // street is rebuilt from both parts each time, so setting only one shows the other as "null",
    // e.g. setPrefix("Main") alone makes "Main null".
    this.street = this.prefix + " " + this.suffix;
  }

  public final void setSuffix(String suffix) { 
    this.suffix = suffix;
    this.street = this.prefix + " " + this.suffix;
  }
  
  @Override
  public final Drawable getIcon() {
    return icon;
  }
  @Override
  public final void setIcon(Drawable icon) {
    this.icon = icon;
  }
  
  public static void addRatingItem(Store store, FormSection section) {
    // Creates the item list when the section has none yet, then appends, so items already there
    // keep their order.
    if (section.items == null) {
      section.items = new ArrayList<FormItem>();
    }
    FormItem item = new FormItem();
    // The label text comes through Analytics.getAppContext(), and the rating starts at "0".
    item.label = Analytics.getAppContext().getString(R.string.form_item_rating);
    item.value = "0";
    if (store.ratingRequired)
      item.label += " *";
    item.key = "5_stars";
    item.type = FormItemType.MAIN_RATING;
    section.items.add(item);
  }
  
  public static void addCommentItem(Store store, FormSection section) {
    if (section.items == null) {
      section.items = new ArrayList<FormItem>();
    }        
    FormItem item = new FormItem();
    item.label = Analytics.getAppContext().getString(R.string.form_item_comment);
    if (store.commentRequired)
      item.label += " *";
    // The key and type tell this item apart from the rating item, which uses "5_stars" and
    // MAIN_RATING.
    item.key = "multiline_textfield";
    item.type = FormItemType.MAIN_COMMENT;
    section.items.add(item);
  }
}
