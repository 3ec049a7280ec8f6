package com.fendanex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderAdapter extends ArrayAdapter<String> {

  private final static int SCROLL_HORIZONTAL_MARGIN = 20;
  // Jsonarray per le icone
  private JSONArray items;
  private JSONObject cellOptions;
  private JSONObject layoutOption;
  private String imagesizekey;
  private Activity activity;
  private boolean imgresizable;
  private int imgdefaultsize;
  private boolean showImage;
  private int nColumn;
  private int nRows;
  private int rowHeight;
  private int layoutWidth;
  private boolean isTablet;
  private boolean isListView;

  // contiene il layoutID
  private int layout;

  private Drawable cellBgColor;
  private int textGravity;
  private int titleColor;
  private int descColor;
  private int textBgColor;
  private int cellMarginTop;
  private int cellMarginBottom;
  private int cellMarginLeft;
  private int cellMarginRight;
  private int galleryImgHeight;
  private int galleryImgWidth;
  private RelativeLayout itemsContainer;
  private LayoutParams itemParams;
  private LayoutParams textParams;
  private LayoutParams imgParams;
  private LayoutParams itemsContainerParams;
  private DisplayMetrics displayMetrics;
  private String titleJSstyle;
  private String titleJSkey;
  private String descJSstyle;
  private String descJSkey;
  private String imageJSkey;
  private ScaleType imageScale = ScaleType.CENTER_INSIDE;
  private boolean imageDefaultEnabled;
  private boolean imgSetAdjustViewBounds;
  private boolean isFeeds;
  private boolean contactImage; // used to force the image to the default
  // category icon of the item type
  // passed to setFont to force a black font
  private boolean forceBlackFont;
  private boolean isHome = false;
  private String sLayoutValign;
  private String sLayoutHalign;
  private String sLayoutScroll;

  /*
   * ************* VIEWHOLDER ********************
   */

  static class ViewHolder {
    private TextView description;
    private NetworkImageView image;
    private TextView title;
  }

  /*
   * **********************************************
   */

  /*
   * ************* COSTRUTTORE ********************
   */

  public AppsBuilderAdapter(Activity context, int layout) {

    super(context, layout);

    this.activity = context;
    this.isListView = false;
    isTablet = Utilities.isTablet(activity);
  }

  public AppsBuilderAdapter(Activity context,
      int layoutcode, JSONArray element, JSONObject layoutoption,
      boolean isFeeds, View v, String sLayout) {

    super(context, layoutcode);

    this.activity = context;
    this.layout = layoutcode;
    this.items = element;
    this.layoutOption = layoutoption;
    this.isFeeds = isFeeds;

    // setta rows e columns partendo da sLayout
    prepareLayout(sLayout);

    // setta il numero di colonne per la gridview
    if (v instanceof GridView) {
      ((GridView) v).setNumColumns(nColumn);
      // remove vertical scrollbar for GridView
      v.setVerticalScrollBarEnabled(false);
    }

    // gestione layout size
    displayMetrics = new DisplayMetrics();
    context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // layoutWidth is a percentage of the screen width, e.g. 1080 * 80 / 100 = 864px.
    int gridWidth = displayMetrics.widthPixels * layoutWidth / 100;
    int gridHeight;

    if (nRows < 1) {
      // With no fixed row count the row count is estimated from screen height, for example 1920 /
      // 240 = 8, and the grid height wraps its content.
      nRows = displayMetrics.heightPixels / rowHeight;
      gridHeight = LayoutParams.WRAP_CONTENT;
    } else {

      JSONArray cell_margin = layoutOption.optJSONArray("cell_margin");
      if (cell_margin != null) {
        try {
          // Only top (index 0) and bottom (index 2) are read here; a bad entry zeroes both.
          cellMarginTop = Utilities
              .getPixelsFromDips(
                  activity,
                  (Integer) cell_margin.get(0));
          cellMarginBottom = Utilities
              .getPixelsFromDips(
                  activity,
                  (Integer) cell_margin.get(2));
        } catch (Exception e) {
          cellMarginTop = 0;
          cellMarginBottom = 0;
        }
      } // END PADDING
      // A fixed row count gives an exact height including the top margin per row, for example 3 *
      // (240 + 20) = 780px.
      gridHeight = nRows * (rowHeight + cellMarginTop);
    }

    // LAYOUT PARAM GRID
    LayoutParams gridParams = new LayoutParams(
        gridWidth,
        gridHeight);

    // Alignment rules come from the layout options read by prepareLayout, which must run first so
    // sLayoutValign and sLayoutHalign are set.
    setViewLayoutParams(gridParams);

    // imposta il layout param calcolato in precendenza
    v.setLayoutParams(gridParams);

  }

  /*
   * ************* COSTRUTTORE LIST ********************
   */

  /**
   * Obtain a new adapter for a listview layout with rows layout defined (used
   * also for other than listview layout)
   * 
   * @param context
   * 
   *          the parent activity
   * @param layout
   * 
   *          the layout xml to use for the list row
   * @param element
   * 
   *          the json array with the content to use for layout
   * @param layoutoption
   * 
   *          optional layout wide options
   * @param isFeeds
   * 
   *          if the content has to be an RSS feed entry
   * @param isListView
   * 
   *          if the fragment parent is a listview
   * @param fHome
   * 
   *          if the fragment is the home item
   */
  public AppsBuilderAdapter(Activity context, int layout,
      JSONArray element, JSONObject layoutoption, boolean isFeeds,
      boolean isListView, boolean fHome) {

    super(context, layout);

    this.activity = context;
    this.layout = layout;
    this.items = element;
    this.layoutOption = layoutoption;
    this.isFeeds = isFeeds;
    this.isListView = isListView;
    isTablet = Utilities.isTablet(activity);
    this.isHome = fHome;

    displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    prepareLayout(null);

    if (layout == R.layout.galleryitem) {
      // TODO avoid magic numbers
      if (Utilities.isTablet(activity)) {
        // Tablet gallery images swap 196/248 dp between orientations so they stay wider than tall
        // in landscape.
        if (Utilities.getScreenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
          galleryImgHeight = Utilities.getPixelsFromDips(activity,
              196);
          galleryImgWidth = Utilities.getPixelsFromDips(activity,
              248);
        } else {
          galleryImgHeight = Utilities.getPixelsFromDips(activity, 248);
          galleryImgWidth = Utilities.getPixelsFromDips(activity, 196);
        }
      } else {
        // Phone gallery images are square, a quarter of the screen width, e.g. 1080 / 4 = 270px.
        galleryImgHeight = galleryImgWidth = displayMetrics.widthPixels / 4;
      }
    } else {

      // padding
      if (layoutOption != null) {

        JSONArray cell_margin = layoutOption
            .optJSONArray("cell_margin");
        if (cell_margin != null) {
          try {
            cellMarginTop = Utilities
                .getPixelsFromDips(
                    activity,
                    (Integer) cell_margin.get(0));
            cellMarginBottom = Utilities
                .getPixelsFromDips(
                    activity,
                    (Integer) cell_margin.get(2));
          } catch (Exception e) {
            cellMarginTop = 0;
            cellMarginBottom = 0;
          }
        }
      }

    }

  }

  /*
   * ********************************
   */

  public AppsBuilderAdapter(Activity context, int layout,
      boolean isListView) {

    super(context, layout);

    this.activity = context;
    this.layout = layout;
    this.isListView = isListView;

    showImage = true;

    isTablet = Utilities.isTablet(activity);
    rowHeight = Utilities.getPixelsFromDips(activity, 80);
    displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
  }

  /**
   * set all the json elements for each item of this views
   * 
   * @param i
   */
  public void setItems(JSONArray i) {
    this.items = i;
  }

  /**
   * set the json options that define each cell view
   * 
   * @param i
   */
  public void setCellView(JSONObject i) {
    this.cellOptions = i;
  }

  /**
   * set special options for rendering the view
   * 
   * @param o
   */
  public void setOptions(JSONObject o) {

    if (o != null) {
      // show or hide the images in this layout
      this.showImage = o.optBoolean("hideimg", false) ? false : true;

    }
  }

  /**
   * Set the style and text key to use for title
   * 
   * @param style
   * @param text
   */
  public void setJSTitleKeys(String style, String text) {
    this.titleJSstyle = style;
    this.titleJSkey = text;
  }

  /**
   * Set the style and text key to use for description
   * 
   * @param style
   * @param text
   */
  public void setJSDescriptionKeys(String style, String text) {
    this.descJSstyle = style;
    this.descJSkey = text;
  }

  public void setBlackFont(boolean set) {
    this.forceBlackFont = set;
  }

  /**
   * Set the image key and whether the images are shown
   * 
   * @param key
   * @param resizable
   * @param size
   * @param view
   */
  public void setJSImageKey(String key, boolean resizable, int size,
      boolean view) {
    this.imgresizable = resizable;
    this.imgdefaultsize = size;
    this.imageJSkey = key;
    this.showImage = view;
  }

  /**
   * Set the layout
   * 
   * @param code
   */
  public void setLayout(int code) {
    this.layout = code;
  }

  @Override
  public int getCount() {
    if (items != null) {
      return items.length();
    } else {
      return 0;
    }
  }

  /*
   * ************* CREAZIONE DELLE LISTVIEW ********************
   */

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // used to optimize the list view and to cache already found item views and
    // rebind them while new still invisible items need to be created
    ViewHolder holder;
    View rowView = convertView;

    if (rowView == null) {

      holder = new ViewHolder();

      LayoutInflater inflater = (LayoutInflater) activity
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(layout, parent, false);

      if (layout == R.layout.galleryitem) {

        // the image
        holder.image = (NetworkImageView) rowView.findViewById(R.id.image);
        // Gallery images get a fixed size computed in the constructor, and no text is bound for
        // this layout.
        ViewGroup.LayoutParams imgParam = holder.image.getLayoutParams();
        imgParam.height = galleryImgHeight;
        imgParam.width = galleryImgWidth;
        holder.image.setLayoutParams(imgParam);

      } else {

        // the image
        holder.image = (NetworkImageView) rowView.findViewById(R.id.image);

        // the title
        holder.title = (TextView) rowView.findViewById(R.id.title);

        // the description
        holder.description = (TextView) rowView.findViewById(R.id.description);

        // Title and description are dropped from the holder when no style is set, so no text is
        // bound to them later.
        if ((holder.title != null) && (titleJSstyle != null)) {
          Utilities.setFont(activity,
              holder.title, titleJSstyle, false, forceBlackFont);
        } else {
          holder.title = null;
        }

        if ((holder.description != null) && (descJSstyle != null)) {
          Utilities.setFont(activity,
              holder.description, descJSstyle, false, forceBlackFont);
        } else {
          holder.description = null;
        }

      }

      // store the holder with the view.
      rowView.setTag(holder);

    } else {
      holder = (ViewHolder) rowView.getTag();
    }

    try {
      JSONObject elem = items.optJSONObject(position);

      if (layout == R.layout.galleryitem) {

        String url = elem.optString(imageJSkey, "");

        setBitmapImage(url, holder.image);

      } else {

        // Overwrite of the global cell options with the item ones
        JSONObject cell = cellOptions;
        if (!isTablet) {

          if (items.optJSONObject(position).optJSONObject("cell") != null) {
            cell = items.optJSONObject(position).optJSONObject(
                "cell");
          } // else use the default options specified for the entire view
        }

        // Checking Disabled item
        JSONObject layoutoption = elem.optJSONObject("layoutoption");
        JSONObject pageoption = elem.optJSONObject("pageoption");

        // Enabling disabled row
        if (pageoption != null && pageoption.has("disabled")) {
          rowView.setClickable(true);
          rowView.setFocusable(true);
        } else {
          rowView.setClickable(false);
          rowView.setFocusable(false);
        }

        // TODO check here for specific height for landscape\portrait
        // orientation
        int cellHeight = isListView ? LayoutParams.WRAP_CONTENT : rowHeight;
        int cellWidth;

        if (nColumn > 0) {
          cellWidth = displayMetrics.widthPixels / nColumn;
        } else {
          // Falls back to one column so position % nColumn and position / nColumn below never
          // divide by zero.
          nColumn = 1;
          cellWidth = displayMetrics.widthPixels;
        }

        // set the style for each item view
        setItemView(rowView, cell, position % nColumn, position
            / nColumn, cellWidth, cellHeight);

        // Show list padding
        if (isListView) {

          rowView.findViewById(R.id.item)
              .setPadding(Utilities.getPixelsFromDips(
                  activity,
                  10), Utilities.getPixelsFromDips(
                  activity,
                  10),
                  Utilities.getPixelsFromDips(
                      activity,
                      10), Utilities.getPixelsFromDips(
                      activity,
                      10));

        } else {
          itemParams.setMargins(cellMarginLeft, cellMarginTop,
              cellMarginRight, cellMarginBottom);
        }

        if (rowView.findViewById(R.id.item) != null) {

          rowView.findViewById(R.id.item)
              .setLayoutParams(itemParams);

          if (cellBgColor != null) {
            if (Utilities.hasJellyBean())
              rowView.findViewById(R.id.item).setBackground(cellBgColor);
            else
              rowView.findViewById(R.id.item).setBackgroundDrawable(
                  cellBgColor);
          } else {
            rowView.findViewById(R.id.item).setBackgroundColor(
                Color.TRANSPARENT);
          }

        }

        if (rowView.findViewById(R.id.item_container) != null) {
        }

        // When the image is hidden or missing the view is GONE, so the text can take its space.
        if ((holder.image != null) && showImage) {

          // set view size parameters

          // the image container and parameters
          if (imgParams != null) {
            if (holder.image != null) {
              holder.image.setLayoutParams(imgParams);
              holder.image.setScaleType(imageScale);
            }
          }

          String imageUrl;

          // Contact images are forced to the category icon for the item's type; a missing "type"
          // throws and skips the rest of this row's binding.
          if (contactImage) {
            imageUrl = "/images/default/category/" + elem.getString("type")
                + ".png";
          } else {
            imageUrl = elem.optString(imageJSkey, "");
          }

          setBitmapImage(imageUrl, holder.image);

        } else {

          if (holder.image != null)
            holder.image.setVisibility(View.GONE);

        }

        // Text\description background and gravity
        LinearLayout textItem = (LinearLayout) rowView.findViewById(R.id.text);

        // Set text cell style

        if (textItem != null) {

          // Set the padding for list view rows
          if (isListView)
            textItem.setPadding(Utilities.getPixelsFromDips(
                activity,
                8), 0, Utilities.getPixelsFromDips(
                activity,
                8),
                0);

          if (textParams != null) {
            textItem.setLayoutParams(textParams);
          }

          // 0 means "not set" and leaves the layout's background. A fully transparent black
          // configured colour is also 0 and is skipped the same way.
          if (textBgColor != 0) {
            textItem.setBackgroundColor(textBgColor);
          }
        }

        if (holder.title != null) {
          holder.title.setGravity(textGravity);
          // Like the description, a missing title key counts as empty.
          String s = elem.optString(titleJSkey);

          // hidden when empty or requested by the item layout options
          if (s.length() == 0
              || (layoutoption != null && layoutoption
                  .has("hideTitle"))) {
            holder.title.setVisibility(View.GONE);
          } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(s);
          }

          if (titleColor != 0) {
            holder.title.setTextColor(titleColor);
          }

        }

        if (holder.description != null) {

          holder.description.setGravity(textGravity);

          String s = elem.optString(descJSkey);

          // hidden when empty or requested by the item layout options
          if (TextUtils.isEmpty(s)
              || (layoutoption != null && layoutoption
                  .has("hideDescription"))) {
            holder.description.setVisibility(View.GONE);
          } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(s);
          }

          if (descColor != 0) {
            holder.description.setTextColor(descColor);
          }
        }

      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return rowView;
  }

  private void setBitmapImage(String sUrl, ImageView imageView) {

    if (!showImage) {
      imageView.setVisibility(View.GONE);
    } else {

      // in the feed configuration, if an entry has no image, use the app
      // icon
      if (isFeeds && TextUtils.isEmpty(sUrl)) {
        sUrl = "/app/icon/" + activity.getString(R.string.app_id);
      }

      // Setting local app url for the image
      if (sUrl.startsWith("/")) {
        AppsBuilderApplication app = ((AppsBuilderApplication) activity
            .getApplication());
        sUrl = app.getServer() + sUrl;
      }

      ((NetworkImageView) imageView).setImageUrl(sUrl,
          AppsBuilderApplication.getImageLoader(activity));

    }

  }

  /**
   * Fetch a given number of images, used to populate the cache
   * 
   * @param index
   *          the starting position in list to start doing the prefetch
   * @param num
   *          the requested number of images
   */
  public void prefetch(int index, int num) {

    int cont = index;
    int k = 0;

    // Stops at the list end or after num items, whichever comes first. The views are never
    // attached; they only warm the image loader cache.
    while (cont < items.length() && k < num) {

      try {
        // if the item has a thumbnail do the caching
        if (items.getJSONObject(cont).has(imageJSkey)) {

          final NetworkImageView img = new NetworkImageView(
              activity);

          JSONObject elem = items.optJSONObject(cont);

          String url = elem.optString(imageJSkey, "");

          setBitmapImage(url, img);

        }

      } catch (JSONException e) {
        e.printStackTrace();
      }

      k++;
      cont++;
    }

  }

  private void setItemView(View v, JSONObject cell, int nColumn, int nRow,
      int wCell, int hCell) {

    // A missing cell object means all defaults below apply.
    if (cell == null)
      cell = new JSONObject();

    // Used to calculate the transparency for color
    double sCellBgAlpha;
    String sCellBgColor;
    String sTextBgColor;
    double sTextBgAlpha;
    String sTitleColor;
    double sTitleAlpha;
    String sDescColor;

    // Lists centre the cell vertically by default and grids align it to the top. "center" is not
    // one of the itemParams cases below.
    String cellValign = cell.optString("cell_valign", isListView ? "center"
        : "top");

    // custom grid padding
    if (layoutOption == null)
      layoutOption = new JSONObject();

    JSONArray cell_margin = layoutOption
        .optJSONArray("cell_margin");
    if (cell_margin != null) {
      try {
        // cell_margin is read as [top, right, bottom, left] in dp. Any missing or non-integer
        // entry resets all four to 0.
        cellMarginTop = Utilities.getPixelsFromDips(
            activity,
            (Integer) cell_margin.get(0));
        cellMarginRight = Utilities.getPixelsFromDips(
            activity,
            (Integer) cell_margin.get(1));
        cellMarginBottom = Utilities
            .getPixelsFromDips(
                activity,
                (Integer) cell_margin.get(2));
        cellMarginLeft = Utilities.getPixelsFromDips(
            activity,
            (Integer) cell_margin.get(3));
      } catch (Exception e) {
        cellMarginTop = 0;
        cellMarginRight = 0;
        cellMarginBottom = 0;
        cellMarginLeft = 0;
      }
    }

    // recupera il layout piu interno il "item"

    itemParams = new LayoutParams(wCell, hCell);

    if (cellValign.equalsIgnoreCase("bottom")) {
      itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else if (cellValign.equalsIgnoreCase("top")) {
      itemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else if (cellValign.equalsIgnoreCase("middle")) {
      itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    // Cell background

    if (Utilities.isTablet(activity)) {

      cellBgColor = Utilities.getTabletCellBgColor(activity, this.isHome,
          cell);

    } else { // phone

      // Phone list rows have no cell background of their own, so they fall through to the colour
      // scheme.
      if (isListView) {
        sCellBgColor = null;
        sCellBgAlpha = 0;
      } else {
        sCellBgColor = cell.optString("bg_bgcolor", null);
        sCellBgAlpha = cell.optDouble("bg_bgalpha", 1);
      }

      // get the custom colors
      if ((sCellBgColor == null) || sCellBgColor.equalsIgnoreCase("#")) {

        JSONObject colorscheme = layoutOption
            .optJSONObject("colorscheme");

        if (colorscheme != null) {

          // try with column colors
          if (nColumn % 2 != 0) {
            sCellBgColor = colorscheme.optString("col_even_bgcolor", null);
            sCellBgAlpha = colorscheme.optDouble("col_even_bgalpha", 1);
          } else {
            sCellBgColor = colorscheme.optString("col_odd_bgcolor", null);
            sCellBgAlpha = colorscheme.optDouble("col_odd_bgalpha", 1);
          }

          // try with row colors
          if ((sCellBgColor == null) || sCellBgColor.equalsIgnoreCase("#")) {
            if (nRow % 2 != 0) {
              sCellBgColor = colorscheme.optString("row_even_bgcolor", null);
              sCellBgAlpha = colorscheme.optDouble("row_even_bgalpha", 1);
            } else {
              sCellBgColor = colorscheme.optString("row_odd_bgcolor", null);
              sCellBgAlpha = colorscheme.optDouble("row_odd_bgalpha", 1);
            }
          }

        }

      }

      cellBgColor = new ColorDrawable(
          Utilities.getFlatColor(sCellBgColor,
              sCellBgAlpha));
    }

    // Text area
    Boolean overlay = true; // text will overlays image
    String textValign = "middle";
    String textAlign;
    String textPosition;

    if (isListView) {
      // List rows always centre text vertically beside the image and never overlay it.
      textValign = "middle"; // text is in accord with image valign around
      // center
      textAlign = cell.optString("text_align", "left");
      overlay = false; // text will not overlay image
      textPosition = cell.optString("text_position", "right");
      // no top and bottom positioning available for list view items
      if (textPosition.equalsIgnoreCase("top")
          || textPosition.equalsIgnoreCase("bottom"))
        textPosition = "right"; // fallback as default position
    } else {
      textValign = cell.optString("text_valign", "middle");
      textAlign = cell.optString("text_align", "center");
      overlay = cell.optBoolean("overlay", false);
      textPosition = cell.optString("text_position", "bottom");
    }

    // alpha color
    if (Utilities.isTablet(activity)) {

      // titlePrefs from tablet prefs
      titleColor = Utilities.getTabletTitleColor(activity, this.isHome, cell);

    } else {

      sTextBgColor = cell.optString("text_bgcolor", "#FFFFFF");
      sTextBgAlpha = cell.optDouble("text_bgalpha", 0);

      // text_bgalpha defaults to 0, so the text background stays transparent unless configured.
      textBgColor = Utilities.getFlatColor(sTextBgColor, sTextBgAlpha);

      // Title color
      if (cell.has("title_color")) {
        sTitleColor = cell.optString("title_color", "#000000");
        sTitleAlpha = cell.optDouble("title_alpha", 1);
        titleColor = Utilities.getFlatColor(sTitleColor, sTitleAlpha);

        // Description color
        sDescColor = cell.optString("desc_color", "#000000");
        sTitleAlpha = cell.optDouble("desc_alpha", 1);
        descColor = Utilities.getFlatColor(sDescColor, sTitleAlpha);
      } else {

        // feed grid items default to white text
        if (this.layout == R.layout.feedgriditem) {
          titleColor = Color.WHITE;
          descColor = Color.WHITE;
        }
      }

    }

    if (overlay != true) {

      // Set the inner container to transparent to see selector too
      View textView = v.findViewById(R.id.text);
      if (textView != null)
        textView.setBackgroundColor(Color.TRANSPARENT);

    }

    // Position area
    textParams = new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    if (textAlign.equalsIgnoreCase("left")) {
      textGravity = Gravity.LEFT;
    } else if (textAlign.equalsIgnoreCase("right")) {
      textGravity = Gravity.RIGHT;
    } else if (textAlign.equalsIgnoreCase("center")) {
      textGravity = Gravity.CENTER_HORIZONTAL;
    }

    if (!overlay) {

      if (textPosition.equalsIgnoreCase("bottom")
          || textPosition.equalsIgnoreCase("top")) {
        if (textPosition.equalsIgnoreCase("bottom")) {

          textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else if (textPosition.equalsIgnoreCase("top")) {
          textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

      }

      if (textPosition.equalsIgnoreCase("right")
          || textPosition.equalsIgnoreCase("left")) {

        if (textPosition.equalsIgnoreCase("right")) {
          textParams.addRule(RelativeLayout.RIGHT_OF, R.id.image);
        } else if (textPosition.equalsIgnoreCase("left")) {
          textParams.addRule(RelativeLayout.LEFT_OF, R.id.image);
        }

        if (textValign.equalsIgnoreCase("top")) {
          textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (textValign.equalsIgnoreCase("middle")) {
          textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (textValign.equalsIgnoreCase("bottom")) {
          textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

      }

    } else {

      if (textValign.equalsIgnoreCase("top")) {
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      } else if (textValign.equalsIgnoreCase("middle")) {
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
      } else if (textValign.equalsIgnoreCase("bottom")) {
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      }

    }

    // Image and background settings

    String imgStyle;
    String imgValign;
    String imgHalign;

    if (isListView) {
      imgStyle = "default"; // fit original size
      imgValign = cell.optString("img_valign", "top");
      imgHalign = cell.optString("img_halign", "left");

      // List items have no centred image option, so it becomes "left".
      if (imgHalign.equalsIgnoreCase("center")) {
        imgHalign = "left"; // no center option for list view items
      }

    } else {

      // feed images are set filled by default
      if (layout == R.layout.feedgriditem) {
        imgStyle = cell.optString("img_style", "fill");
      } else {
        imgStyle = cell.optString("img_style", "default");
      }

      imgValign = cell.optString("img_valign", "middle");
      imgHalign = cell.optString("img_halign", "center");
    }

    // without overlay, move the image to the side opposite to the text
    if (!cell.optBoolean("overlay", false) && imgHalign.equalsIgnoreCase(textPosition)) {
      if (imgHalign.equalsIgnoreCase("left")) {
        imgHalign = "right";
      } else if (imgHalign.equalsIgnoreCase("right")) {
        imgHalign = "left";
      }

    }

    int imgX = 0;
    int imgY = 0;

    // image size
    JSONArray imgSize = cell.optJSONArray("imgsize");

    if (imgSize != null) {

      try {
        imgX = Utilities.getPixelsFromDips(
            activity,
            (Integer) imgSize.get(0));
        imgY = Utilities.getPixelsFromDips(
            activity,
            (Integer) imgSize.get(1));

      } catch (Exception e) {
        // A malformed imgsize falls back to 60x60 dp, the same as no imgsize.
        imgX = Utilities.getPixelsFromDips(
            activity, 60);
        imgY = Utilities.getPixelsFromDips(
            activity, 60);

      }
    } else {

      imgX = Utilities.getPixelsFromDips(
          activity, 60);
      imgY = Utilities.getPixelsFromDips(
          activity, 60);

    }

    // "fill" crops to cover. With text above or below, the image takes the remaining height, and
    // with text beside it, it takes imgX width.
    if (imgStyle.equalsIgnoreCase("fill")) {

      if (overlay) {

        // image fill the cell
        imgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
      } else {
        if (textPosition.equalsIgnoreCase("bottom")
            || textPosition.equalsIgnoreCase("top")) {

          // image fill the cell minus textarea
          imgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT);

          if (textPosition.equalsIgnoreCase("top")) {
            imgParams.addRule(RelativeLayout.BELOW, R.id.text);
          } else {
            imgParams.addRule(RelativeLayout.ABOVE, R.id.text);
          }

        } else {
          // image width become part of the cell
          imgParams = new LayoutParams(imgX,
              LayoutParams.WRAP_CONTENT);
        }
      }
      imageScale = ScaleType.CENTER_CROP; // default for image fill

    } else if (imgStyle.equalsIgnoreCase("fill-resize")) {

      if (overlay) {
        // image background fill the cell
        imgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
      } else {

        if (textPosition.equalsIgnoreCase("top")
            || textPosition.equalsIgnoreCase("bottom")) {
          imgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT);

          if (textPosition.equalsIgnoreCase("top")) {
            imgParams.addRule(RelativeLayout.BELOW, R.id.text);
          } else {
            imgParams.addRule(RelativeLayout.ABOVE, R.id.text);
          }

        } else {
          // image heigth become part of the cell
          imgParams = new LayoutParams(imgX, LayoutParams.MATCH_PARENT);
        }
      }

      // For fill-resize the scale type follows the horizontal alignment, so the image keeps its
      // ratio and hugs that side.
      if (imgHalign.equalsIgnoreCase("left")) {
        imageScale = ScaleType.FIT_START;

      } else if (imgHalign.equalsIgnoreCase("right")) {
        imageScale = ScaleType.FIT_END;
      } else if (imgHalign.equalsIgnoreCase("center")) {
        imageScale = ScaleType.CENTER;
      }

    } else { // all other cases

      imgParams = new RelativeLayout.LayoutParams(imgX, imgY);

      if (!overlay
          && (textPosition.equalsIgnoreCase("bottom") || textPosition
              .equalsIgnoreCase("top"))) {

        if (textPosition.equalsIgnoreCase("top")) {

          imgParams.addRule(RelativeLayout.BELOW, R.id.text);

        } else {

          imgParams.addRule(RelativeLayout.ABOVE, R.id.text);
        }

      }

      // Feed list rows crop their thumbnails; other fixed-size images are stretched to imgX x
      // imgY.
      if (isFeeds && isListView) {
        imageScale = ScaleType.CENTER_CROP;
      } else {
        imageScale = ScaleType.FIT_XY;
      }
    }

    // On tablets the image is centred in non-list cells and the halign/valign rules below are
    // skipped.
    if (isTablet) {

      // Align image to center
      if (!isListView) {
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      }

    } else {

      // HALIGN PARAMS
      // settings relative to halign only if requested into overlay
      // or text on top or bottom of normal cell
      if (overlay
          || (!isListView && (textPosition.equalsIgnoreCase("top") || textPosition
              .equalsIgnoreCase("bottom")))) {

        if (imgHalign.equalsIgnoreCase("left")) {
          imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (imgHalign.equalsIgnoreCase("right")) {
          imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (imgHalign.equalsIgnoreCase("center")) {
          imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

      }

      // VALIGN PARAMS
      if (overlay
          || (!isListView && (textPosition.equalsIgnoreCase("left") || textPosition
              .equalsIgnoreCase("right")))) {

        if (imgValign.equalsIgnoreCase("bottom")) {
          imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (imgValign.equalsIgnoreCase("top")) {
          imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (imgValign.equalsIgnoreCase("middle")) {
          imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
      }

    }

    // The container param
    itemsContainerParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    // Any value other than bottom or top centres the container, including "center".
    if (cellValign.equalsIgnoreCase("bottom")) {
      itemsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else if (cellValign.equalsIgnoreCase("top")) {
      itemsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else {
      itemsContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

  }

  /*
   * ****************** MAIN GRIDVIEW METHODS ********************************
   * **********
   */

  /**
   * Used to adjust the icons sizing and position on the gridview
   * 
   * @param activity
   * @param v
   * @param sLayout
   * @param listener
   * @param result
   */
  public void setGridLayout(Activity activity, View v, String sLayout,
      Object listener, AppsBuilderApplication.OnJobCompleteListener result) {

    if (activity != null) {

      RelativeLayout.LayoutParams pageIndicatorParams;
      RelativeLayout.LayoutParams vistaParams;

      displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay()
          .getMetrics(displayMetrics);

      // recupera i settings dal layout
      prepareLayout(sLayout);
      // As in the grid constructor and getView: without a row count the rows come from the screen
      // height, and without a column count there is one column.
      if (nRows < 1)
        nRows = displayMetrics.heightPixels / rowHeight;
      if (nColumn < 1)
        nColumn = 1;

      // check if the rowHeight have to be changed to dynamics
      ActionBar actionBar = ((ActionBarActivity) activity)
          .getSupportActionBar();
      // Rows are shrunk to fit the screen below the action bar. For example, height 1280, bar 112,
      // rowHeight 240 and 5 rows: 1168 <= 1200, so rowHeight becomes 1168 / 5 = 233.
      if ((displayMetrics.heightPixels - actionBar.getHeight()) <= (rowHeight * nRows)) {
        rowHeight = (displayMetrics.heightPixels - actionBar.getHeight())
            / nRows;
      }

      // layoutWidth turns from a percentage into pixels here. It is safe on repeated calls only
      // because prepareLayout above reloads the percentage first.
      layoutWidth = displayMetrics.widthPixels * layoutWidth / 100;

      int itemWidth = layoutWidth / nColumn;

      LinearLayout ll = new LinearLayout(activity);

      ViewPagerCompatHorizontalScrollView lowpanel = (ViewPagerCompatHorizontalScrollView) v
          .findViewById(R.id.lowpanelH);
      lowpanel.removeAllViews();

      LinearLayout page_indicator = (LinearLayout) v
          .findViewById(R.id.page_indicator);
      page_indicator.removeAllViews();

      pageIndicatorParams = new RelativeLayout.LayoutParams(
          layoutWidth,
          RelativeLayout.LayoutParams.WRAP_CONTENT);

      setViewLayoutParams(pageIndicatorParams);

      pageIndicatorParams.addRule(
          RelativeLayout.ALIGN_PARENT_BOTTOM);
      // The page indicator sits 10px above the bottom of the panel.
      pageIndicatorParams.bottomMargin = 10;
      page_indicator.setLayoutParams(pageIndicatorParams);

      lowpanel.setPageIndicator(
          page_indicator, items.length() % (nColumn * nRows) == 0 ? items
              .length() / (nColumn * nRows) : (items.length()
              / (nColumn * nRows) + 1));

      ll.setOrientation(LinearLayout.HORIZONTAL);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      ll.setLayoutParams(lp);

      lowpanel.addView(ll);

      // Set the height of the gallery
      int height = nRows * (rowHeight + cellMarginBottom + cellMarginTop);
      vistaParams = new RelativeLayout.LayoutParams(
          layoutWidth, height);

      setViewLayoutParams(vistaParams);

      // Items fill column by column (col = i / nRows). This creates items / nRows + 1 columns, for
      // example 7 items over 3 rows gives 3 columns.
      for (int x = 0; x < items.length() / nRows + 1; x++) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLayoutParams(lp);
        ll.addView(column);
      }

      // Gridview layout height

      lowpanel.setLayoutParams(vistaParams);

      try {
        for (int i = 0; i < items.length(); i++) {

          // get the column number
          int col = i / nRows;

          // get the row number
          int row = i % nRows;

          JSONObject elem = items.getJSONObject(i);

          // Get the cell option

          JSONObject cell = cellOptions;
          if (elem.optJSONObject("cell") != null) {
            // As in getView, a per-item "cell" replaces cellOptions for that item only.
            cell = items.getJSONObject(i).optJSONObject("cell");

          }

          LayoutInflater inflater = activity.getLayoutInflater();
          View rowView = inflater.inflate(layout,
              (ViewGroup) ll.getChildAt(col), false);

          // fullscreen item custom layout setting
          setItemView(rowView, cell, col, row, itemWidth,
              rowHeight);

          ((ViewGroup) ll.getChildAt(col)).addView(rowView);

          ViewHolder holder = new ViewHolder();

          // the image
          holder.image = (NetworkImageView) rowView.findViewById(R.id.image);

          // the title
          holder.title = (TextView) rowView.findViewById(R.id.title);

          // the description
          holder.description = (TextView) rowView
              .findViewById(R.id.description);

          if ((holder.title != null) && (titleJSstyle != null)) {

            Utilities.setFont(activity,
                holder.title,
                titleJSstyle, false, forceBlackFont);

          }

          if ((holder.description != null) && (descJSstyle != null)) {

            Utilities.setFont(activity,
                holder.description,
                descJSstyle, false, forceBlackFont);

          }

          try {

            // Checking custom settings
            JSONObject layoutoption = elem.optJSONObject("layoutoption");
            JSONObject pageoption = elem.optJSONObject("pageoption");

            // Enabling disabled row
            if (pageoption != null && pageoption.has("disabled")) {
              rowView.setClickable(true);
              rowView.setFocusable(true);
            } else {
              rowView.setClickable(false);
              rowView.setFocusable(false);
            }

            // Positions cell content into view

            // Set the size of the item
            itemParams.width = itemWidth - cellMarginRight;

            rowView.findViewById(R.id.item)
                .setLayoutParams(itemParams);

            // itemParams is the same object just passed to setLayoutParams, so these margins still
            // reach the view when it is laid out.
            itemParams.setMargins(cellMarginLeft, cellMarginTop,
                cellMarginRight, cellMarginBottom);

            // GridItem custom background cell settings
            if (cellBgColor != null) {
              try {
                if (Utilities.hasJellyBean())
                  rowView.findViewById(R.id.item).setBackground(
                      cellBgColor);
                else
                  rowView.findViewById(R.id.item)
                      .setBackgroundDrawable(cellBgColor);
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              rowView.findViewById(R.id.item).setBackgroundColor(
                  Color.TRANSPARENT);
            }

            // set view size parameters
            if ((holder.image != null) && showImage) {

              // the image container and parameters
              if (imgParams != null) {

                if (holder.image != null) {
                  holder.image
                      .setAdjustViewBounds(false);
                  holder.image.setLayoutParams(imgParams);
                }
              }

              String url = elem.optString(imageJSkey, "");
              setBitmapImage(url, holder.image);

            } else {
              if (holder.image != null)
                holder.image.setVisibility(View.GONE);
            }

            LinearLayout textItem = (LinearLayout) rowView
                .findViewById(R.id.text);
            if (textItem != null) {
              // Padding here is in raw pixels, not dp.
              textItem.setPadding(5, 0, 5, 0);
              if (textParams != null) {
                textItem.setLayoutParams(textParams);
              }

              if (textBgColor != 0) {
                textItem.setBackgroundColor(textBgColor);
              }

            }

            if (holder.title != null) {
              holder.title.setGravity(textGravity);
              String s = elem.getString(titleJSkey);

              // hidden when empty or requested by the item layout options
              if ((s.length() == 0)
                  || (layoutoption != null && layoutoption
                      .has("hideTitle"))) {
                holder.title.setVisibility(View.GONE);
              } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(s);
                if (titleColor != 0) {
                  holder.title.setTextColor(titleColor);
                }
              }
            }

            if (holder.description != null) {

              holder.description.setGravity(textGravity);

              // Unlike getView, a missing description key here throws and skips the rest of this
              // cell's styling.
              String s = elem.getString(descJSkey);

              // hidden when empty or requested by the item layout options

              if ((s.length() == 0)
                  || (layoutoption != null && layoutoption
                      .has("hideDescription"))) {
                holder.description.setVisibility(View.GONE);
              } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(s);

                if (descColor != 0) {
                  holder.description.setTextColor(descColor);
                }

              }

            }

          } catch (JSONException e) {
            e.printStackTrace();
          }

          rowView.setOnTouchListener((OnTouchListener) listener);
          rowView.setClickable(true);
          rowView.setOnClickListener((OnClickListener) listener);
          rowView.setTag(i);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // SUCCESS is reported even if building a cell threw, because the exception is only printed
      // above.
      result.callback(AppsBuilderApplication.ABResult.SUCCESS);

    }

  }

  /**
   * Set the layout parameters for specified view based on defined lparams
   * 
   * @param lparams
   */
  private void setViewLayoutParams(LayoutParams lparams) {
    // set the vertical align
    if (sLayoutValign.equalsIgnoreCase("bottom")) {
      lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else if (sLayoutValign.equalsIgnoreCase("top")) {
      lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else {
      lparams.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    // set the horizontal alignement
    if (sLayoutHalign.equalsIgnoreCase("left")) {
      lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if (sLayoutHalign.equalsIgnoreCase("right")) {
      lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else if (sLayoutHalign.equalsIgnoreCase("center")) {
      lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
  }

  /**
   * process the settings requested for the layout of this view
   * 
   * @param sLayout
   *          the setting value
   */
  private void prepareLayout(String sLayout) {

    int ncolumn;

    if ((sLayout != null)) {
      // Only the last character of sLayout selects the column count. Anything other than 1, 3, 4
      // or 5 means 2, and null means 0 (left to getView to treat as 1).
      if (sLayout.endsWith("1")) {
        ncolumn = 1;
      } else if (sLayout.endsWith("3")) {
        ncolumn = 3;
      } else if (sLayout.endsWith("4")) {
        ncolumn = 4;
      } else if (sLayout.endsWith("5")) {
        ncolumn = 5;
      } else {
        // Option2 and other
        ncolumn = 2;
      }
    } else {
      // if no settings passed
      ncolumn = 0;
    }

    nColumn = ncolumn;

    if (layoutOption != null) {

      // The width percentage defaults to 100 and the row count to 0, which the grid constructor
      // treats as "derive from screen height".
      layoutWidth = layoutOption.optInt(
          activity.getString(R.string.CATEGORIES_LAYOUTOPTION_WIDTH_KEY), 100);

      sLayoutHalign = layoutOption
          .optString(
              activity.getString(R.string.CATEGORIES_LAYOUTOPTION_H_ALIGN_KEY),
              activity.getString(R.string.CATEGORIES_LAYOUTOPTION_H_ALIGN_DEFAULT));

      nRows = layoutOption.optInt(
          activity
              .getString(R.string.CATEGORIES_LAYOUTOPTION_ROWS_NUMBER_KEY), 0);

      sLayoutValign = layoutOption
          .optString(
              activity.getString(R.string.CATEGORIES_LAYOUTOPTION_V_ALIGN_KEY),
              activity.getString(R.string.CATEGORIES_LAYOUTOPTION_V_ALIGN_DEFAULT));

      sLayoutScroll = layoutOption
          .optString(
              activity.getString(R.string.CATEGORIES_LAYOUTOPTION_SCROLL_KEY),
              activity.getString(R.string.CATEGORIES_LAYOUTOPTION_SCROLL_DEFAULT));
    } else {
      layoutWidth = 100;

      sLayoutHalign = activity
          .getString(R.string.CATEGORIES_LAYOUTOPTION_H_ALIGN_LEFT);
      nRows = 0;
      sLayoutValign = activity
          .getString(R.string.CATEGORIES_LAYOUTOPTION_V_ALIGN_MIDDLE);
      sLayoutScroll = activity
          .getString(R.string.CATEGORIES_LAYOUTOPTION_SCROLL_VERTICAL);
    }

    // TODO check here for specific rowHeight for layout landscape/portrait

    if (Utilities.isTablet(activity)) {
      this.rowHeight = Utilities.getPixelsFromDips(
          activity, 133);
    } else {

      if (isListView) {
        this.rowHeight = Utilities.getPixelsFromDips(
            activity, 80);
      } else {

        // get the fixed height for each grid row
        rowHeight = Utilities.getPixelsFromDips(
            this.activity,
            layoutOption != null ? layoutOption.optInt(activity
                .getString(R.string.CATEGORIES_LAYOUTOPTION_ROWS_HEIGHT_KEY),
                80) : 80

            );
      }

    }

    if (isFeeds) {

      titleJSkey = activity.getString(R.string.FEED_TITLE_KEY);
      titleJSstyle = activity.getString(R.string.FEED_TITLE_STYLE);
      descJSkey = activity.getString(R.string.FEED_DESC_KEY);
      descJSstyle = activity.getString(R.string.FEED_DESC_STYLE);
      imageJSkey = activity.getString(R.string.FEED_IMG_KEY);
      imagesizekey = activity.getString(R.string.FEED_IMG_SIZE_KEY);

    } else {

      titleJSkey = activity.getString(R.string.CATEGORIES_TITLE_KEY);
      titleJSstyle = activity.getString(R.string.CATEGORIES_TITLE_STYLE);
      descJSkey = activity.getString(R.string.CATEGORIES_DESC_KEY);
      descJSstyle = activity.getString(R.string.CATEGORIES_DESC_STYLE);
      imageJSkey = activity.getString(R.string.CATEGORIES_IMG_KEY);

    }

    // Every call resets showImage to true and rewrites the title, description and image keys.
    // setOptions, setJSImageKey and the key setters therefore only stick if they run after the
    // constructor or setGridLayout has called prepareLayout.
    showImage = true;

  }

  /*
   * ************** TABLET GRID METHODS ***********************************
   */

  /**
   * Set a tablet specific grid based on the specified sLayout
   * 
   * @param activity
   *          the parent activity
   * @param v
   *          the parent view holding gridview
   * @param sLayout
   *          the layout setting passed
   * @param listener
   *          to use
   * @param result
   *          with the result
   * @param isFeeds
   *          if the content is an RSS feed
   * @param isHome
   *          if the parent fragment is the home
   */
  public void setTabletLayout(Activity activity, View v, String sLayout,
      Object listener, AppsBuilderApplication.OnJobCompleteListener result,
      boolean isFeeds, boolean isHome) {

    if (isFeeds) {
      setFeedGridTabletLayout(activity, v, sLayout, listener, result);
    } else {
      setGridTabletLayout(activity, v, sLayout, listener, result, isHome);
    }

  }

  /**
   * Set the layout for grid view on tablet sue to scrollview and horizontal
   * linearlayout based on layout setting
   * 
   * 
   * @param activity
   *          the parent activity
   * @param v
   *          the parent view holding gridview
   * @param sLayout
   *          the layout setting passed
   * @param listener
   *          to use
   * @param result
   *          with the result
   * @param isHome
   *          if the parent fragment is the home
   */
  @SuppressWarnings("deprecation")
  private void setGridTabletLayout(Activity activity, View v,
      String sLayout, Object listener,
      AppsBuilderApplication.OnJobCompleteListener result, boolean isHome) {

    if (this.activity != null) {

      displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay()
          .getMetrics(displayMetrics);

      Drawable cellBgColor;
      int titleColor;

      int colPerRow;
      int rowNumber;
      int colWidth;
      int colHeight;
      int gravity;

      TableLayout tableLayout = new TableLayout(activity);

      ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      tableLayout.setLayoutParams(lparams);
      // Stretching all columns lets each row's single LinearLayout take the full width.
      tableLayout.setStretchAllColumns(true);

      LayoutInflater inflater = activity.getLayoutInflater();

      int orientation = activity.getResources().getConfiguration().orientation;

      // creative and auto layout mode
      if (sLayout.equalsIgnoreCase("creative_alt")) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          colPerRow = 2;
          colHeight = displayMetrics.heightPixels / 4;

          // In portrait creative_alt the cell is twice as wide as it is tall, for example height
          // 1920 gives 480x960.
          colWidth = colHeight * colPerRow;

        } else {

          colPerRow = 2;
          colHeight = displayMetrics.heightPixels / 3;
          colWidth = displayMetrics.widthPixels / colPerRow;

        }

      } else {
        // num of grid column based on orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          colPerRow = 3;
        } else {
          colPerRow = 4;
        }

        // cell size
        colWidth = displayMetrics.widthPixels / colPerRow;
        // Standard tablet cells are square, one screen-width fraction on each side.
        colHeight = colWidth;

      }

      // horizontal gravity type
      gravity = Gravity.LEFT; // default for standard
      rowNumber = 0;

      if (sLayout.equalsIgnoreCase("standard")) {

        // Standard is Landscape 4 column, portrait 3 column
        // it has gravity to left

        gravity = Gravity.LEFT;

      } else if (sLayout.equalsIgnoreCase("creative_rect")) { // single
        // column

        colPerRow = 1;
        gravity = Gravity.LEFT;

      } else if (sLayout.equalsIgnoreCase("list_sx")) { // double column
        // (left-right)
        // fixed
        colPerRow = 2;
        gravity = Gravity.LEFT;

      } else if (sLayout.equalsIgnoreCase("list_dx")) { // double column
        // (right-left)
        // fixed
        colPerRow = 2;
        gravity = Gravity.RIGHT;

      } else if (sLayout.equalsIgnoreCase("creative2")) {

        gravity = Gravity.LEFT;
        rowNumber = 1;
      }

      // Lets start

      if (items.length() <= 0) {

        // An empty list reports FAILED and leaves the panel untouched.
        result.callback(AppsBuilderApplication.ABResult.FAILED);
        return;

      } else {

        int item = 0;

        while (item < items.length()) {

          // Add the row
          TableRow tr = new TableRow(activity);
          tr.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));

          LinearLayout ll = new LinearLayout(this.activity);
          ll.setGravity(gravity);

          for (int x = 0; x < colPerRow; x++) {

            View rowView = inflater.inflate(layout, ll, false);

            rowView.setLayoutParams(new ViewGroup.LayoutParams(
                colWidth,
                colHeight));

            // Each slot starts invisible and becomes visible only once it is bound to an item.
            rowView.setVisibility(View.INVISIBLE);

            ll.addView(rowView);

            // The placeholder was already added to the row as INVISIBLE, so rows past the last
            // item, and skipped slots, keep their width and the grid stays aligned. item only
            // advances when a slot is actually filled.
            if (item >= items.length())
              continue;

            // creative_alt shows one item per row, alternating its column
            if (sLayout.equalsIgnoreCase("creative_alt")
                && !((rowNumber != 0 || x == 1)
                    && (rowNumber % 2 == 0 || x % 2 == 0)
                    && (rowNumber % 2 != 0 || x % 2 != 0))) {
              continue;
            }

            if (sLayout.equalsIgnoreCase("creative1")
                || sLayout.equalsIgnoreCase("creative2")) {

              // each row fills one more column than the previous one
              if (rowNumber < x) {
                continue;
              }
            } else if (sLayout.equalsIgnoreCase("creative_rect")) {
              if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                // In creative_rect portrait, even items go left and odd items go right; landscape
                // reverses this.
                if (item % 2 == 0) {
                  ll.setGravity(Gravity.LEFT);
                } else {
                  ll.setGravity(Gravity.RIGHT);
                }

              } else {

                if (item % 2 == 0) {
                  ll.setGravity(Gravity.RIGHT);
                } else {
                  ll.setGravity(Gravity.LEFT);
                }
              }

            }

            //
            // / here to set the view icon
            //

            JSONObject elem = items.optJSONObject(item);

            JSONObject cell = elem.optJSONObject("cell");

            cellBgColor = Utilities.getTabletCellBgColor(activity, isHome,
                cell);

            titleColor = Utilities.getTabletTitleColor(activity, isHome, cell);

            View viewCell = rowView.findViewById(R.id.item);

            NetworkImageView imageView = (NetworkImageView) rowView
                .findViewById(R.id.image);
            TextView textView = (TextView) rowView.findViewById(R.id.title);

            // set view cell background color

            if (Utilities.hasJellyBean())
              viewCell.setBackground(cellBgColor);
            else
              viewCell.setBackgroundDrawable(cellBgColor);

            // layout now only require titlePrefs text
            Utilities.setFont(this.activity, textView,
                this.activity.getString(R.string.CATEGORIES_TITLE_STYLE),
                false, forceBlackFont);

            // The tablet grid reads fixed keys "nome" and "img" rather than the configurable title
            // and image keys.
            textView.setText(elem.optString("nome", ""));

            textView.setTextColor(titleColor);

            String url = elem.optString("img", "");
            // Without an image the title takes the whole cell and is centred.
            if (TextUtils.isEmpty(url)) {

              // no image: the title fills the cell
              textView.setLayoutParams(new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.MATCH_PARENT));
              textView.setGravity(Gravity.CENTER);

            } else {
              setBitmapImage(url, imageView);
            }

            rowView.setOnTouchListener((OnTouchListener) listener);
            rowView.setClickable(true);
            rowView.setOnClickListener((OnClickListener) listener);
            rowView.setTag(item);

            rowView.setVisibility(View.VISIBLE);

            item++;

          }

          tr.addView(ll);
          tableLayout.addView(tr);
          rowNumber++;

        }

        // Adds the tablet full inflated grid view to its container
        ScrollView lowpanel = ((ScrollView) v.findViewById(R.id.lowpanel));
        lowpanel.removeAllViews();
        LayoutParams lp = new LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        lowpanel.setLayoutParams(lp);
        lowpanel.addView(tableLayout);

        // Gallery Job Done
        result.callback(AppsBuilderApplication.ABResult.SUCCESS);
      }

    }
  } // END setGridTabletLayout

  /**
   * Set the layout for feed grid view on tablet with a scrollview holding a
   * gridlayout
   * 
   * 
   * @param activity
   *          the parent activity
   * @param v
   *          the parent view holding gridview
   * @param sLayout
   *          the layout setting passed
   * @param listener
   *          to use
   * @param result
   *          with the result
   */
  public void setFeedGridTabletLayout(Activity activity, View v,
      String sLayout, Object listener,
      AppsBuilderApplication.OnJobCompleteListener result) {

    if (this.activity != null) {

      RelativeLayout.LayoutParams lparams;

      int colPerRow;
      int colWidth;
      int colHeight;

      RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.list);
      relativeLayout.setPadding(
          15,
          15,
          15,
          15);

      displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay()
          .getMetrics(displayMetrics);

      int orientation = activity.getResources().getConfiguration().orientation;

      // get the suitable column count based on device orientation
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        colPerRow = 3;
      } else {
        colPerRow = 4;
      }

      // get the size of columns
      colWidth = (displayMetrics.widthPixels - 30) / colPerRow;
      colHeight = colWidth;

      // add a gridlayout in scrollview
      ScrollView lowpanel = ((ScrollView) v.findViewById(R.id.lowpanel));
      lowpanel.removeAllViews();

      lparams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);

      lowpanel.setLayoutParams(lparams);

      GridLayout gridLayout = new GridLayout(this.activity);
      gridLayout.setOrientation(GridLayout.HORIZONTAL);
      gridLayout.setColumnCount(colPerRow);
      // Rows are added as needed beyond this count because items are placed with UNDEFINED
      // positions.
      gridLayout.setRowCount(2);

      lowpanel.addView(gridLayout);

      // Lets start

      if (items.length() <= 0) {

        result.callback(AppsBuilderApplication.ABResult.FAILED);
        return;

      } else {

        // used to determine the pattern of each block in the gridlayout
        int rowNumber = -1;

        int item = 0;

        while (item < items.length()) {

          // The landscape pattern is chosen exactly when four columns are used, i.e. not in
          // portrait.
          if (colPerRow == 4) {
            item = addLandscapeFeedView(activity, gridLayout, rowNumber, item,
                colHeight, listener);
          } else {
            item = addPortraitFeedView(activity, gridLayout, rowNumber, item,
                colHeight, listener);
          }
          // rowNumber starts at -1; -1 % 6 is -1 in Java and matches no case, so the first call
          // adds nothing and the patterns begin at block 0.
          rowNumber++;

        }

        // Gallery Job Done
        result.callback(AppsBuilderApplication.ABResult.SUCCESS);

      }

    }
  } // END setFeedGridTabletLayout

  private int addPortraitFeedView(Activity activity, GridLayout gridLayout,
      int iteration, int item, int colHeight, Object listener) {

    // The portrait pattern repeats every six blocks of three items each. Blocks 0 and 3 start with
    // a 2x2 item, block 1 puts it in the middle, and blocks 2, 4 and 5 are all 1x1. Each block
    // consumes three item indexes even past the end of the list.
    switch ((iteration % 6)) {
      case 0: {

        for (int i = 0; i < 3; i++) {
          int spanRow = 1, spanColumn = 1;
          if (i == 0) {
            spanRow = 2;
            spanColumn = 2;
          }
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }

        break;
      }

      case 1: {

        for (int i = 0; i < 3; i++) {
          int spanRow = 1, spanColumn = 1;
          if (i == 1) {
            spanRow = 2;
            spanColumn = 2;
          }
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }

        break;

      }

      // Blocks 2, 4 and 5 of the portrait pattern are three plain 1x1 items.
      case 2:
      case 4:
      case 5: {

        for (int i = 0; i < 3; i++) {
          int spanRow = 1, spanColumn = 1;
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }
        break;

      }

      case 3: {
        for (int i = 0; i < 3; i++) {
          int spanRow = 1, spanColumn = 1;
          if (i == 0) {
            spanRow = 2;
            spanColumn = 2;
          }
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }
        break;
      }

    }

    return item;

  }

  private int addLandscapeFeedView(Activity activity, GridLayout gridLayout,
      int iteration, int item, int colHeight, Object listener) {

    // The landscape pattern repeats every five blocks. Each block advances item by its loop count
    // (5, 5, 4, 2, 5), whether or not items remain.
    switch ((iteration % 5)) {
      case 0: {
        for (int i = 0; i < 5; i++) {
          int spanRow = 1, spanColumn = 1;
          if (i == 0) {
            spanRow = 2;
            spanColumn = 2;
          }
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }
        break;
      }

      case 1: {
        for (int i = 0; i < 5; i++) {
          int spanRow = 1, spanColumn = 1;
          if (i == 2) {
            spanRow = 2;
            spanColumn = 2;
          }
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }
        break;
      }

      case 2: {
        for (int i = 0; i < 4; i++) {
          int spanRow = 1, spanColumn = 1;
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }
        break;
      }

      // Block 3 in landscape is two 2x2 items.
      case 3: {
        for (int i = 0; i < 2; i++) {
          int spanRow = 2, spanColumn = 2;
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }
        break;
      }

      case 4: {
        for (int i = 0; i < 5; i++) {
          int spanRow = 1, spanColumn = 1;
          if (i == 1) {
            spanRow = 2;
            spanColumn = 2;
          }
          tabletFill(activity, gridLayout, item++, listener, spanRow,
              spanColumn,
              colHeight);
        }
        break;
      }

    }

    return item;

  }

  private void tabletFill(Activity activity, GridLayout gridLayout, int item,
      Object listener, int spanRow, int spanColumn, int colHeight) {

    // each item is held by a frameLayout
    FrameLayout fl = new FrameLayout(this.activity);

    View rowView = activity.getLayoutInflater().inflate(
        R.layout.tablet_feedgriditem, fl, false);

    fl.addView(rowView);

    // create the item
    GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
    // Spans are always equal (1x1 or 2x2) and cells are square, so width uses spanRow and height
    // uses spanColumn interchangeably. For example, colHeight 400 and span 2 gives an 800x800
    // block.
    lparams.width = colHeight * spanRow;
    lparams.height = colHeight * spanColumn;
    lparams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, spanRow);
    lparams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, spanColumn);

    gridLayout.addView(fl, lparams);

    // Indexes past the end still get a cell so the GridLayout keeps its shape. The view is
    // invisible and has no listener or tag.
    if (item >= items.length()) {

      // fill the grid anyway with trasparent stub
      rowView.setVisibility(View.INVISIBLE);
    } else {
      // process the data

      JSONObject elem = items.optJSONObject(item);

      TextView textView = (TextView) rowView.findViewById(R.id.title);
      ImageView imageView = (ImageView) rowView.findViewById(R.id.image);

      Utilities.setFont(this.activity, textView,
          this.activity.getString(R.string.FEED_TITLE_STYLE),
          false, forceBlackFont);
      textView.setText(elem.optString(
          this.activity
              .getString(R.string.FEED_TITLE_KEY),
          ""));

      // the image of feed entry
      String imageUrl = elem.optString(
          this.activity.getString(R.string.FEED_IMG_KEY),
          "");
      setBitmapImageTablet(activity, imageUrl, imageView);

      rowView.setOnTouchListener((OnTouchListener) listener);
      rowView.setClickable(true);
      rowView.setOnClickListener((OnClickListener) listener);
      rowView.setTag(item);
    }

  }

  /**
   * @param activity
   *          the parent activity to use
   * @param imageUrl
   *          the url of the file to get. Can be a server path (beginning with /)
   * @param imageView
   *          the image view to bind
   */
  private void setBitmapImageTablet(final Activity activity, String imageUrl,
                                    final ImageView imageView) {

    if (!TextUtils.isEmpty(imageUrl)) {

      // Format the url with the server in use
      if (imageUrl.startsWith("/")) {
        AppsBuilderApplication app = ((AppsBuilderApplication) activity
            .getApplication());
        imageUrl = app.getServer() + imageUrl;
      }

      AppsBuilderApplication.getImageLoader(activity).get(imageUrl,
          new ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {

              // A null bitmap can arrive as an immediate cache miss before the real response; the
              // tinted placeholder is set as the background in that case.
              if (response.getBitmap() != null) {
                final Bitmap bmp = response.getBitmap();

                final View container = (View) imageView.getParent();

                // A width of 0 means the container is not measured yet. setImageView compares
                // against the width, so it waits for the first layout pass.
                if (container.getWidth() == 0) {
                  // wait for the container to be measured
                  ViewTreeObserver viewTreeObserver = container
                      .getViewTreeObserver();
                  if (viewTreeObserver.isAlive())
                    viewTreeObserver
                        .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                          @Override
                          public void onGlobalLayout() {
                            // The listener is removed on its first call so the image is bound only
                            // once per request.
                            container
                                .getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                            setImageView(activity, container, imageView, bmp);

                          }
                        });
                } else {
                  setImageView(activity, container, imageView, bmp);
                }

              } else {
                // use custom background drawable

                int color = Utilities.getTabletFeedBackground(activity);

                Drawable outer = activity.getResources().getDrawable(
                    R.drawable.icn_feed);
                // MULTIPLY tints the feed icon with the configured tablet feed colour.
                outer.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                if (Utilities.hasJellyBean())
                  imageView.setBackground(outer);
                else
                  imageView.setBackgroundDrawable(outer);

              }

            }
          }, 2048, 2048);

    }
  }

  private void setImageView(final Activity activity, final View container,
                            ImageView imageView, Bitmap bmp) {
    // Thresholds are relative to the container width. For a 400px container, wider than 400 is
    // shown as is, 301-400 is stretched to fill, 201-300 is shown as is, and 200 or less falls
    // back to the tinted feed icon.
    if (bmp.getWidth() > container.getWidth()) {

      // use unaltered bitmap
      imageView.setImageBitmap(bmp);

    } else if (bmp.getWidth() > (container.getWidth() * 75 / 100)) {

      // expand bitmap by growing it to fill view
      imageView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
      imageView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
      imageView.setImageBitmap(bmp);

    } else if (bmp.getWidth() > (container.getWidth() * 50 / 100)) {

      // use unaltered bitmap
      imageView.setImageBitmap(bmp);

    }

    else {

      // use custom background drawable
      int color = Utilities.getTabletFeedBackground(activity);

      Drawable outer = activity.getResources().getDrawable(
          R.drawable.icn_feed);
      outer.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
      if (Utilities.hasJellyBean())
        imageView.setBackground(outer);
      else
        imageView.setBackgroundDrawable(outer);

    }
    // redraw to see changes
    imageView.invalidate();

  }

}
