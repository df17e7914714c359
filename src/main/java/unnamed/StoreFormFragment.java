package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;

import de.rennotia.android.R;
import de.rennotia.android.activities.BaseActivity;
import de.rennotia.android.activities.SelectionHolder;
import de.rennotia.android.activities.StoreActivity;
import de.rennotia.android.activities.StoreListActivity;
import de.rennotia.android.view.MultiSpinner;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreFormFragment extends SherlockFragment {
	View rootView;
	BaseActivity activity;
	ProgressDialog progressDialog;
	Store storeState;
	Bitmap attachedImage;
	Date declaredDate;

	Uri imageFileUri;

	private boolean loadPending = false;

	protected final Handler handler = new Handler(new FeedbackHandler(this));

	static void clearAttachedImage(StoreFormFragment fragment) {
		fragment.attachedImage = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (BaseActivity) this.getActivity();
		declaredDate = new Date();

		// A "Data" argument means the store must be loaded fresh; otherwise the store already held
		// by StoreActivity is reused.
		if (getArguments().containsKey("Data")) {
			// The store id is the second path segment of the data uri
			String data = getArguments().getString("Data");
			Uri dataUri = Uri.parse(data);
			List<String> segments = dataUri.getPathSegments();

			// Set the store state which contains all the form data
			storeState = new Store(getActivity().getApplicationContext());
			// The data uri must have at least two path segments, otherwise get(1) throws
			// IndexOutOfBoundsException.
			storeState.storeId = segments.get(1);
		} else {
			storeState = ((StoreActivity) getActivity()).getStore();
		}

	}

	// this method is to make sure fragment and popup is completely loaded when
	// generating form
	public final synchronized void tryLoad() {
		// The form is built only on the second call, whichever of tryLoad and onCreateView comes
		// second, so that both the fragment view and the store data are ready. The first caller
		// only sets loadPending; this path animates, the onCreateView path does not.
		if (loadPending) {
			loadForm(false, true);
		} else {
			loadPending = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.store_form, null);

		this.activity = (BaseActivity) getActivity();

		Bundle restored = null;
		if (this.activity != null) {
			restored = ((StoreActivity) this.activity).getSavedState();
		}
		// If we have not anything in restored... we have to refresh the store.
		// Show loading bar and start refresh...
		if (restored == null) {
			showMessage(getResources().getText(R.string.loading_store), true);
			updateSubmitButton();

			// Shares the loadPending handshake with tryLoad under the same lock. Without it both
			// callers could see false and the form would never load, or both could see true and it
			// would load twice.
			synchronized (this) {
				if (loadPending) {
					loadForm(false, false);
				} else {
					loadPending = true;
				}
			}
		} else {
			// fromSaved is true here, so loadForm does not append a second main section to
			// storeState.sections, which already holds the one from before.
			this.loadForm(true, false);
			String imageFilePath;
			if (restored != null) {
				Analytics.init();
				if (this.attachedImage == null) {
					Log.e("StoreFragment", "1");
					this.attachedImage = restored.getParcelable("attachedImage");
					if (this.attachedImage != null) {
						// If there is an image then restore it.
						showImage(attachedImage);
						Log.e("StoreFragment", "2");
					} else {
						// There is no image we may have something in imageFilePath.
						imageFilePath = restored.getString("imageFilePath");
						if (imageFilePath != null) {
							this.imageFileUri = Uri.parse(imageFilePath);
							// call same onActivityResult as if image was generated from
							// menu.
							onActivityResult(100, Activity.RESULT_OK, null);
						}
					}
				}

				((TextView) this.rootView.findViewById(R.id.lastname)).setText(restored
						.getString("lastname"));
				((TextView) this.rootView.findViewById(R.id.email)).setText(restored
						.getString("email"));

				// get the declared date
				this.declaredDate = (Date) restored.getSerializable("declaredTimestamp");
				showDate(this.declaredDate);

				((ToggleButton) this.rootView.findViewById(R.id.anonymToggle))
						.setChecked(restored.getBoolean("anonymSpinnerValue"));

				// restore the answers in each section of the form.
				for (FormSection section : storeState.sections) {
					for (FormItem question : section.items) {
						View questionViewParent = question.view;
						// A rating of 0 means not rated, so the bar is left untouched.
						if (question.key.equals("5_stars")) {
							if (question.value != null) {
								int ratingValue = Integer.parseInt(question.value);
								if (ratingValue > 0) {
									RatingBar rating = (RatingBar) questionViewParent
											.findViewById(R.id.rating);
									rating.setRating(ratingValue);
								}
							}
						} else if (question.key.equals("single_select")) {
							// Stays -1 when no option has the selected id. When several options
							// match, the last matching index wins.
							int restoredIndex = -1;
							for (int i = 0; i < question.options.size(); i++) {
								if (question.options.get(i).id == question.selected.id) {
									restoredIndex = i;
								}
							}

							Spinner spinner = (Spinner) questionViewParent
									.findViewById(R.id.singleSpinner);
							spinner.setSelection(restoredIndex);
						} else if (question.key.equals("multiline_textfield")) {
							EditText editText = ((EditText) questionViewParent
									.findViewById(R.id.multilineField));
							editText.setText(question.value);
						} else if (question.key.equals("textfield")) {
							EditText editText = ((EditText) questionViewParent
									.findViewById(R.id.textField));
							editText.setText(question.value);
						}
					}

				}
			}
		}

		return rootView;
	}

	/**
	 * Builds the form views. When restoring from a saved state the main
	 * section is not added again.
	 */
	private void loadForm(boolean fromSaved, boolean animate) {

		this.activity = (BaseActivity) this.getActivity();

		LayoutInflater inflater = this.activity.getLayoutInflater();

		// Based on the store state, we may need to add a main section
		FormSection mainSection = null;

		// Unless the general rating is hidden, we need a rating item
		if (!storeState.hideGeneralRating && !fromSaved) {
			mainSection = new FormSection();
			Store.addRatingItem(storeState, mainSection);
		}

		// If it is possible to give feedback, then add comment from
		// the user.
		if (!storeState.hideGeneralComment && !fromSaved) {

			// Check if one we already have a section
			if (mainSection == null) {
				mainSection = new FormSection();
			}
			Store.addCommentItem(storeState, mainSection);
		}

		// The main section goes to the end of sections. Running this again with fromSaved false
		// would append another main section. findSectionByType always returns the first one.
		if (mainSection != null && !fromSaved) {
			mainSection.title = Analytics.getAppContext().getString(R.string.product_name);
			mainSection.sectionType = FormSectionType.MAIN;

			// Add it to the end of the list of sections.
			storeState.sections.add(mainSection);
		}

		showDate(this.declaredDate);

		ImageButton takePhotoBtn = ((ImageButton) rootView.findViewById(R.id.takePhotoBtn));
		takePhotoBtn.setOnClickListener(new ImageCaptureListener(this, activity));

		// Setup the listener for the clear photo button.
		ImageButton clearPhotoBtn = ((ImageButton) rootView.findViewById(R.id.clearPhotoBtn));
		clearPhotoBtn.setOnClickListener(new ClearPhotoListener(this));

		// Setup the button for clearing the attached image
		Button clearImageBtn = ((Button) rootView.findViewById(R.id.clear_image));
		clearImageBtn.setOnClickListener(new ClearImageListener(this));

		Button dateBtn = (Button) rootView.findViewById(R.id.declared_date);
		dateBtn.setOnClickListener(new DateClickListener(this));

		// Build the store header
		Store store = storeState;
		View header = this.activity.getLayoutInflater().inflate(R.layout.store_header, null);

		TextView headerText = (TextView) header.findViewById(R.id.header_text);
		if (!TextUtils.isEmpty(store.welcomeMessage)) {
			headerText.setText(store.welcomeMessage);
		} else {
			headerText.setText(String.format(getString(R.string.thank_you), store.getName()));
		}
		// Update the header with the banner image
		ImageView headerImageView = (ImageView) header.findViewById(R.id.header_image);
		ProgressBar pb = (ProgressBar) header.findViewById(R.id.header_progress_bar);

		// The banner loader runs when either an image url or a header text is present. It hides
		// the progress bar only when both are empty.
		if (!(store.storeImageUrl == null || store.storeImageUrl.equals(""))
				|| !(store.welcomeMessage == null || store.welcomeMessage.equals(""))) {
			de.rennotia.android.services.ImageLoader.loadImageAsync(this.activity, headerImageView,
					pb, store.storeImageUrl, true);
		} else {
			pb.setVisibility(View.GONE);
		}

		// Add the header to screen
		((FrameLayout) this.rootView.findViewById(R.id.header)).addView(header);

		// Generate the UI from the form definition
		LinearLayout sectionsView = (LinearLayout) rootView.findViewById(R.id.sections);
		// Ids in this set are items that start hidden. A section is collapsed only when every one of
		// its items is in the set.
		Set<Integer> hidden = storeState.getHiddenItemIds();
		for (FormSection section : storeState.sections) {
			LinearLayout sectionView = (LinearLayout) inflater
					.inflate(R.layout.general_section, null);
			section.view = sectionView;

			TextView title = (TextView) sectionView.findViewById(R.id.section_title);
			title.setTextColor(storeState.color);
			if (section.title.equals("")) {
				title.setVisibility(View.GONE);
			} else {
				title.setText(section.title);
			}

			boolean isFirst = true;
			boolean allHidden = true;

			LinearLayout sectionLayout = (LinearLayout) sectionView.findViewById(R.id.section_items);
			for (FormItem item : section.items) {
				ViewGroup questionView = null;
				String text = item.label;
				// Required items get a trailing " *" on their label. applyRules adds or removes
				// the same suffix when a rule changes the required flag.
				if (item.required) {
					text += " *";
				}

				if (item.key.equals("textfield")) {
					questionView = (RelativeLayout) inflater.inflate(R.layout.single_line_field,
							null);
					item.labelId = R.id.text;
					item.view = questionView;

					TextView questionText = (TextView) questionView.findViewById(item.labelId);
					questionText.setText(text);

					EditText editText = (EditText) questionView.findViewById(R.id.textField);
					editText.setTag(item);
					editText.addTextChangedListener(new FieldTextWatcher(this, editText));
				} else if (item.key.equals("multiline_textfield")) {
					questionView = (RelativeLayout) inflater.inflate(R.layout.multiline_field, null);
					item.labelId = R.id.question_text;
					item.view = questionView;

					TextView questionText = (TextView) questionView.findViewById(item.labelId);
					questionText.setText(text);

					EditText editText = (EditText) questionView.findViewById(R.id.multilineField);
					editText.setTag(item);
					editText.addTextChangedListener(new FieldTextWatcher(this, editText));

				} else if (item.key.equals("single_select")) {
					questionView = (RelativeLayout) inflater.inflate(R.layout.single_select, null);
					item.view = questionView;
					item.labelId = R.id.spinner_prompt;

					TextView questionText = (TextView) questionView.findViewById(item.labelId);
					questionText.setText(text);

					ArrayList<String> spinnerOptions = new ArrayList<String>();
					List<Choice> options = item.options;
					for (Choice opt : options) {
						spinnerOptions.add(opt.text);
					}

					Spinner spinner = (Spinner) questionView.findViewById(R.id.singleSpinner);
					spinner.setPrompt(text);
					ArrayAdapter<String> adapter;

					// From Ice Cream Sandwich on, the app's own spinner row layout is used; older
					// versions use the platform layout.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						adapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_item,
								android.R.id.text1, spinnerOptions);
					} else {
						adapter = new ArrayAdapter<String>(this.activity,
								android.R.layout.simple_spinner_item, android.R.id.text1,
								spinnerOptions);
					}

					adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new ItemSelectedListener(this, spinner,
							spinnerOptions, item));
				} else if (item.key.equals("multiple_select")) {
					questionView = (RelativeLayout) inflater.inflate(R.layout.multiple_select, null);
					item.view = questionView;
					item.labelId = R.id.multi_select_prompt;
					// selectedOptions holds the chosen options of a multi select. sendFeedback,
					// applyRules and updateSubmitButton all read it, so it must be reset each time
					// the form is built.
					item.selectedOptions = new ArrayList<Choice>();

					TextView questionText = (TextView) questionView.findViewById(item.labelId);
					questionText.setText(text);

					List<String> spinnerOptions = new ArrayList<String>();
					List<Choice> options = item.options;
					for (Choice opt : options) {
						spinnerOptions.add(opt.text);
					}

					MultiSpinner multiSpinner = (MultiSpinner) questionView
							.findViewById(R.id.multiSpinner);
					multiSpinner.setOptions(spinnerOptions, "---", new SelectionChangeListener(this,
							item));
				} else if (item.key.equals("5_stars")) {
					questionView = (RelativeLayout) inflater.inflate(
							R.layout.five_stars_single_line, null);
					item.view = questionView;

					item.labelId = R.id.rating_question_text;

					RatingBar rating = (RatingBar) questionView.findViewById(R.id.rating);
					rating.setTag(item);
					rating.setOnRatingBarChangeListener(new RatingChangeListener(this));

					TextView questionText = (TextView) questionView.findViewById(item.labelId);
					questionText.setText(text);
				}

				if (questionView != null) {
					// Items share their views' ids, so the platform's saved view state would give
					// every item the last one's answer; the answers are restored from storeState.
					questionView.setSaveFromParentEnabled(false);
					// The first item of a section has no separator rule.
					if (isFirst) {
						isFirst = false;
						View ruleView = questionView.findViewById(R.id.rule);
						ruleView.setVisibility(View.GONE);
					}

					if (hidden.contains(item.id)) {
						item.setHidden(true, false);
					} else {
						allHidden = false;
					}

					sectionLayout.addView(questionView);
				}
			}

			if (allHidden) {
				section.setCollapsed(true, false);
			}

			sectionsView.addView(sectionView);
		}

		// Add the send button
		Button sendBtn = (Button) rootView.findViewById(R.id.send_button);
		sendBtn.setOnClickListener(new SendButtonClickListener(this));

		// Declare the name and email fields
		if (store.hidePersonalData) {
			((LinearLayout) rootView.findViewById(R.id.name_and_email)).setVisibility(View.GONE);
		} else {
			((TextView) rootView.findViewById(R.id.special_header)).setTextColor(storeState.color);
			SharedPreferences prefs = this.activity.getSharedPreferences(
					"MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
			String lastname = prefs.getString("lastname", "");
			String email = prefs.getString("email", "");
			// With no stored name and no stored email the form starts anonymous. Otherwise the
			// last saved anonym choice is used, and it defaults to true if none was saved.
			boolean anonym = (lastname.equals("") && email.equals("")) ? true
					: prefs.getBoolean("anonym", true);
			EditText lastNameTextField = (EditText) rootView.findViewById(R.id.lastname);

			EditText emailTextField = (EditText) rootView.findViewById(R.id.email);
			// When the store requires an email, the email is marked required, its edits trigger
			// revalidation, and the anonym toggle is greyed out and disabled.
			if (emailTextField != null && storeState.emailRequired) {
				emailTextField.addTextChangedListener(new FieldTextWatcher(this, emailTextField));

				TextView emailLabel = (TextView) rootView.findViewById(R.id.email_label);
				emailLabel.setText(emailLabel.getText() + " *");

				rootView.findViewById(R.id.make_anonym_container).setVisibility(View.GONE);

				ToggleButton anonymToggle = (ToggleButton) rootView.findViewById(R.id.anonymToggle);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					anonymToggle.setAlpha(0.6f);
				}
				anonymToggle.setEnabled(false);

			} else {
				TextView specialHeader = (TextView) rootView.findViewById(R.id.special_header);
				specialHeader.setText(specialHeader.getText() + " **");
			}

			lastNameTextField.setText(lastname);
			emailTextField.setText(email);

			LinearLayout nameAndEmailFields = (LinearLayout) rootView
					.findViewById(R.id.name_and_email_fields_container);

			// Stores that require an email never start anonymous, whatever the preferences say.
			if (storeState.emailRequired) {
				anonym = false;
			}

			// The toggle controls the visibility of the lastname/email fields
			ToggleButton anonymToggle = (ToggleButton) rootView.findViewById(R.id.anonymToggle);
			anonymToggle.setOnCheckedChangeListener(new VisibilityToggleListener(this,
					nameAndEmailFields));
			// The listener is set before setChecked, so the initial value already updates the
			// visibility of the name and email fields.
			anonymToggle.setChecked(anonym);
		}

		// The disabled header is shown unless both hideAttachImage and hideDeclaredTimestamp are
		// set. Each flag that is true hides its own block.
		if (!storeState.hideAttachImage || !storeState.hideDeclaredTimestamp) {

			TextView title = (TextView) rootView.findViewById(R.id.disabled_header);
			title.setTextColor(storeState.color);

			if (storeState.hideAttachImage) {
				((RelativeLayout) rootView.findViewById(R.id.disabled_with_date)).setVisibility(View.GONE);
			}

			if (storeState.hideDeclaredTimestamp) {
				((RelativeLayout) rootView.findViewById(R.id.with_date)).setVisibility(View.GONE);
			}

		} else {
			((LinearLayout) rootView.findViewById(R.id.disabled_header_container))
					.setVisibility(View.GONE);
		}

		updateSubmitButton();

		Animation fadeIn = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in);
		Animation fadeOut = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out);
		// This leaves the main progress bar visible and the form content hidden. showMessage
		// switches the two back.
		View spinner = rootView.findViewById(R.id.main_progress_bar);
		if (spinner != null) {
			spinner.setVisibility(View.VISIBLE);
			if (animate) {
				spinner.startAnimation(fadeIn);
			}
		}

		View inner = rootView.findViewById(R.id.form_layout_inner);
		if (inner != null) {
			inner.setVisibility(View.GONE);
			if (animate) {
				inner.startAnimation(fadeOut);
			}
		}

		// Track the number of forms that are loaded.
		Activity parent = this.getActivity();
		if (storeState != null && parent != null) {
			Analytics.trackEvent(parent.getApplicationContext(), "StoreForm", "Loaded", String
					.valueOf(storeState.storeId), null);
		}
	}

	/**
	 * Builds the feedback request from the form, sends it and reports the
	 * result to the handler. On failure the request is kept for a later retry.
	 */
	static void sendFeedback(StoreFormFragment fragment) {
		// request stays null until the first statement after it has run. The catch block relies on
		// this and saves a retry only for a request that was actually built.
		JSONObject request = null;
		String responseText;
		String couponDescription;
		try {
			String lastname = ((TextView) fragment.rootView.findViewById(R.id.lastname)).getText()
					.toString();
			String email = ((TextView) fragment.rootView.findViewById(R.id.email)).getText()
					.toString();
			request = new JSONObject();
			ToggleButton anonymToggle = (ToggleButton) fragment.rootView
					.findViewById(R.id.anonymToggle);
			// Stores that hide the personal data always send IsAnonym, because their name and email fields
			// are hidden.
			if (anonymToggle.isChecked() || fragment.storeState.hidePersonalData) {
				request.put("IsAnonym", 1);
			}

			SharedPreferences prefs = fragment.activity.getSharedPreferences(
					"MobileFeedback_SharedPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("lastname", lastname);
			editor.putString("email", email);
			editor.putBoolean("anonym", anonymToggle.isChecked());
			// The name, email and anonym choice are stored before the upload, so the next form is
			// prefilled even if sending fails.
			editor.commit();
			String accessToken = prefs.getString("AccessToken", "");

			JSONObject customer = new JSONObject();
			customer.put("Lastname", lastname);
			customer.put("Email", email);
			request.put("Customer", customer);

			JSONArray ratingProperties = new JSONArray();
			for (FormSection section : fragment.storeState.sections) {
				// Only DYNAMIC sections become RatingProperties. The main section is sent as the
				// top-level Text and Value fields.
				if (section.sectionType == FormSectionType.DYNAMIC) {
					for (FormItem item : section.items) {
						// A property is added only for items that are not hidden.
						if (!item.isHidden()) {
							JSONObject property = new JSONObject();
							property.put("Id", item.id);
							if (item.key.equals("5_stars")) {
								// The string "0" is an untouched rating and is left out, the same
								// as a missing value.
								if (item.value == null || item.value.equals("0")) {
									continue;
								}
								property.put("Value", Integer.parseInt(item.value));
							} else if (item.key.equals("textfield")) {
								if (item.value == null || item.value.equals("")) {
									continue;
								}
								property.put("Value", item.value.toString());
							} else if (item.key.equals("single_select")) {
								Choice selected = item.selected;
								// A choice id of 0 is the empty choice and is not sent.
								if (selected.id == 0) {
									continue;
								}
								if (selected.hasAddon) {
									JSONObject addon = new JSONObject();
									addon.put("Value", ((EditText) item.view
											.findViewById(R.id.singleAddonField)).getText().toString());
									addon.put("Id", selected.id);
									JSONObject addonValue = new JSONObject();
									// The "Addone" key spelling is part of the request format and
									// has to stay as written.
									addonValue.put("Addone", addon);
									property.put("Value", addonValue);
								} else {
									property.put("Value", selected.id);
								}
							} else if (item.key.equals("multiple_select")) {
								// A multi select with no chosen options still adds a property, but
								// with no Value.
								if (item.selectedOptions.size() > 0) {
									JSONArray values = new JSONArray();
									for (Choice choice : item.selectedOptions) {
										if (choice.hasAddon) {
											JSONObject addon = new JSONObject();
											addon.put("Value", ((EditText) item.view
													.findViewById(R.id.multiAddonField)).getText()
													.toString());
											addon.put("Id", choice.id);
											JSONObject addonValue = new JSONObject();
											addonValue.put("Addone", addon);
											values.put(addonValue);
											// A choice with a text addon is sent only as its addon
											// object, never also as a bare id.
											continue;
										}
										values.put(choice.id);
									}
									property.put("Value", values);
								}
							} else if (item.key.equals("multiline_textfield")) {
								if (item.value == null || item.value.equals("")) {
									continue;
								}
								property.put("Value", item.value.toString());
							}
							ratingProperties.put(property);
						}
					}
				}
			}

			FormSection mainSection = fragment.findSectionByType(FormSectionType.MAIN);
			FormItem comment = findAnswerByKind(mainSection, FormItemType.MAIN_COMMENT);
			if (comment != null) {
				request.put("Text", ((EditText) comment.view.findViewById(R.id.multilineField))
						.getText().toString().trim());
			}
			FormItem rating = findAnswerByKind(mainSection, FormItemType.MAIN_RATING);
			if (rating != null && rating.value != null && !rating.value.equals("0")) {
				request.put("Value", Integer.parseInt(rating.value));
			}

			if (StoreListActivity.lastLocation != null) {
				request.put("Longitude", StoreListActivity.lastLocation.getLongitude());
				request.put("Latitude", StoreListActivity.lastLocation.getLatitude());
				request.put("Accuracy", Math.round(StoreListActivity.lastLocation.getAccuracy()));
			}

			// Both timestamps use the pattern yyyy-MM-dd HH:mm:ss in the device's default time
			// zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			request.put("CreatedTimestamp", format.format(new Date()));
			request.put("DeclaredTimestamp", format.format(fragment.declaredDate));
			request.put("RatingProperties", ratingProperties);

			// A store id of "0" means the store is only known from Google Places
			if (fragment.storeState.storeId.equals("0")) {
				request.put("GooglePlacesId", fragment.storeState.gplaceId);
				JSONObject googleStore = new JSONObject();
				googleStore.put("Streetaddress", fragment.storeState.street);
				googleStore.put("Name", fragment.storeState.getName());
				googleStore.put("Longitude", fragment.storeState.longitude);
				googleStore.put("Latitude", fragment.storeState.latitude);
				// The place details fill in the phone number and the website.
				googleStore.put("Phone", fragment.storeState.phone);
				googleStore.put("Website", fragment.storeState.website);
				googleStore.put("GooglePlacesUrl", fragment.storeState.googlePlacesUrl);
				// The postal code and the city are joined with one space, so "12345" and "Town"
				// give "12345 Town".
				googleStore.put("City", fragment.storeState.zipCode + " "
						+ fragment.storeState.city);
				TextView storeEmail = (TextView) fragment.rootView.findViewById(R.id.store_email);
				if (storeEmail != null) {
					googleStore.put("StoreEmail", storeEmail.getText().toString());
				}
				request.put("GoogleStore", googleStore);
			} else {
				request.put("StoreId", fragment.storeState.storeId);
			}

			String response = de.rennotia.android.services.FeedbackApi.postRating(fragment
					.getActivity().getApplicationContext(), request.toString(),
					fragment.attachedImage, accessToken);
			JSONObject responseJson = new JSONObject(response);
			responseText = responseJson.getString("FeedbackResponseText");
			// optString returns an empty string when CouponDescription is absent, whereas
			// FeedbackResponseText is mandatory and a missing one goes to the catch block.
			couponDescription = responseJson.optString("CouponDescription");
		} catch (Exception e) {
			// Any failure, including a bad response, is reported to the handler as message 12. A
			// request that was built but did not reach the server is queued for a later retry.
			if (request != null && e instanceof java.io.IOException) {
				new PipelinedFeedbackDb(fragment.getActivity());
				PipelinedFeedbackDb.addFeedback(request.toString());
				de.rennotia.android.services.FeedbackApi.scheduleFeedbackTimer(fragment.getActivity()
						.getApplicationContext());
			}
			Message message = fragment.handler.obtainMessage();
			message.what = 12;
			fragment.handler.sendMessage(message);
			return;
		} finally {
			// This runs after success and after failure alike, so the store is recorded in history
			// and the cache either way.
			new FavoritesDb(fragment.getActivity().getApplicationContext())
					.saveFavorite(fragment.storeState);
			List<Store> stores = new ArrayList<Store>(1);
			stores.add(fragment.storeState);
			new de.rennotia.android.services.GeofenceManager(fragment.activity.getApplicationContext())
					.addGeofences(stores);
		}

		StringPair result = new StringPair(fragment, (byte) 0);
		result.responseText = responseText;
		result.couponDescription = couponDescription;
		Message message = fragment.handler.obtainMessage();
		message.obj = result;
		// Message 0 means success and carries the response text and coupon in a StringPair.
		message.what = 0;
		fragment.handler.sendMessage(message);
	}

	final void submitFeedback() {

		progressDialog = ProgressDialog.show(this.activity, "", this.getResources().getString(
				R.string.sending_message), true);

		// The work runs on a new thread while the progress dialog is shown; the result comes back
		// through handler messages.
		new Thread(new RefreshRunnable(this)).start();
	}

	/**
	 * Looks for a form item in the form with a certain id.
	 *
	 * @param id The form item id key.
	 * @return The form item, null if no item is found.
	 */
	private FormItem findAnswerById(int id) {
		FormItem answer = null;
		// Searches every section and returns the first item with the id, or null.
		sectionLoop: for (FormSection section : storeState.sections) {
			for (FormItem item : section.items) {
				if (item.id == id) {
					answer = item;
					break sectionLoop;
				}
			}
		}

		return answer;
	}

	static FormSection getSectionByType(StoreFormFragment fragment, FormSectionType sectionType) {
		return fragment.findSectionByType(sectionType);
	}

	/**
	 * This will find the first section with a certain section type.
	 *
	 * @param sectionType The section type to look for.
	 * @return the section if found or null otherwise.
	 */
	private FormSection findSectionByType(FormSectionType sectionType) {
		FormSection section = null;
		for (FormSection candidate : storeState.sections) {
			if (candidate.sectionType == sectionType) {
				section = candidate;
				break;
			}
		}
		return section;
	}

	/**
	 * This will find the first item of the section that has the given type.
	 *
	 * @return the item, or null if the section is null or has no such item.
	 */
	static FormItem findAnswerByKind(FormSection section, FormItemType itemType) {
		if (section != null) {
			for (FormItem item : section.items) {
				if (item.type == itemType) {
					return item;
				}
			}
		}

		return null;
	}

	public final void saveState(Bundle outState) {
		String lastname = ((TextView) rootView.findViewById(R.id.lastname)).getText().toString();
		String email = ((TextView) rootView.findViewById(R.id.email)).getText().toString();
		outState.putString("lastname", lastname);
		outState.putString("email", email);
		outState.putSerializable("declaredTimestamp", this.declaredDate);

		if (this.imageFileUri != null) {
			outState.putString("imageFilePath", this.imageFileUri.toString());
		}

		// In case there is no file but we have a preview image.
		outState.putParcelable("attachedImage", this.attachedImage);

		boolean anonym = ((ToggleButton) rootView.findViewById(R.id.anonymToggle)).isChecked();
		outState.putBoolean("anonymSpinnerValue", anonym);

		outState.putSerializable("StoreState", storeState);
	}

	private void showDate(Date date) {
		String formattedDate = DateFormat.getDateInstance().format(date);

		Button dateBtn = (Button) rootView.findViewById(R.id.declared_date);
		dateBtn.setText(formattedDate);
	}

	static void showPhotoButtons(StoreFormFragment fragment) {
		fragment.setButtonsVisibility(View.VISIBLE);
	}

	/**
	 * Will set the visibility of the button that allows image manipulation
	 *
	 * @param visibility
	 */
	final void setButtonsVisibility(int visibility) {
		ImageButton cameraButton = ((ImageButton) rootView.findViewById(R.id.takePhotoBtn));
		cameraButton.setVisibility(visibility);
		ImageButton galleryButton = ((ImageButton) rootView.findViewById(R.id.clearPhotoBtn));
		galleryButton.setVisibility(visibility);
	}

	public final void onSubmitResult(Object result) {

		// Only selectedIndex 1 submits; any other choice does nothing.
		if (((SelectionHolder) result).selectedIndex == 1) {
			submitFeedback();
		}
	}

	/**
	 * Evaluates the form rules: shows items and changes which items are
	 * required depending on the given answers, then updates the items and
	 * sections with animation.
	 */
	static void applyRules(StoreFormFragment fragment) {
		Set<Integer> hidden = fragment.storeState.getHiddenItemIds();
		for (Condition rule : fragment.storeState.conditions) {
			FormItem source = fragment.findAnswerById(rule.itemId);
			if (source != null) {
				// A single-select rule matches when the selected option id equals rule.optionId.
				// No selection never matches.
				if (source.key.equals("single_select")) {
					boolean matches;
					if (source.selected != null && rule.optionId == source.selected.id) {
						matches = true;
					} else {
						matches = false;
					}
					for (SerializableRecord action : rule.actions) {
						if (matches && action.displayRule == DisplayRule.SHOW) {
							// SHOW actions remove the target from the hidden-items set, and the
							// sections are updated from that set in the loop below. Only a
							// matching rule does this; a non-matching one leaves the set
							// unchanged.
							hidden.remove(action.itemId);
						} else if (action.displayRule == DisplayRule.REQUIRED) {
							FormItem target = fragment.findAnswerById(action.itemId);
							// REQUIRED actions follow the match result both ways, so a target item
							// becomes optional again when the answer changes. The target id must
							// exist, because target is used without a null check.
							target.required = matches;
							TextView label = (TextView) target.view.findViewById(target.labelId);
							if (matches) {
								label.setText(target.label + " *");
							} else {
								label.setText(target.label);
							}
						}
					}
					continue;
				}
				if (source.key.equals("multiple_select")) {
					Choice probe = new Choice();
					probe.id = rule.optionId;
					// This relies on Choice equality to compare the probe with the chosen options
					// by id.
					boolean contains = source.selectedOptions.contains(probe);
					for (SerializableRecord action : rule.actions) {
						if (contains && action.displayRule == DisplayRule.SHOW) {
							hidden.remove(action.itemId);
						} else if (action.displayRule == DisplayRule.REQUIRED) {
							FormItem target = fragment.findAnswerById(action.itemId);
							target.required = contains;
							TextView label = (TextView) target.view.findViewById(target.labelId);
							if (contains) {
								label.setText(target.label + " *");
							} else {
								label.setText(target.label);
							}
						}
					}
					continue;
				}
				// An unrated 5-star item, with a null value, leaves its rules with no effect at
				// all.
				if (source.key.equals("5_stars") && source.value != null) {
					int ratingValue = Integer.parseInt(source.value);
					boolean matches;
					switch (rule.comparison) {
						case EQUAL:
							matches = ratingValue == rule.threshold;
							break;
						case SMALLER:
							// SMALLER ignores 0, which means unrated. With a rule value of 3,
							// ratings 1 and 2 match and 0 does not.
							matches = ratingValue < rule.threshold && ratingValue > 0;
							break;
						case BIGGER:
							matches = ratingValue > rule.threshold;
							break;
						default:
							matches = false;
							break;
					}
					for (SerializableRecord action : rule.actions) {
						if (action.displayRule == DisplayRule.SHOW && matches) {
							hidden.remove(action.itemId);
						} else if (action.displayRule == DisplayRule.REQUIRED) {
							FormItem target = fragment.findAnswerById(action.itemId);
							target.required = matches;
							TextView label = (TextView) target.view.findViewById(target.labelId);
							if (matches) {
								label.setText(target.label + " *");
							} else {
								label.setText(target.label);
							}
						}
					}
				}
			}
		}

		for (FormSection section : fragment.storeState.sections) {
			Animation lastAnimation = null;
			boolean allHidden = true;
			for (FormItem item : section.items) {
				Animation itemAnimation;
				if (hidden.contains(item.id)) {
					itemAnimation = item.setHidden(true, true);
				} else {
					itemAnimation = item.setHidden(false, true);
					allHidden = false;
				}
				if (itemAnimation != null) {
					lastAnimation = itemAnimation;
				}
			}
			// When all items are hidden and one of them is animating, the section is collapsed
			// only after that last animation ends; otherwise it is collapsed right away.
			if (allHidden) {
				if (lastAnimation == null) {
					section.setCollapsed(true, true);
					continue;
				}
				// Update the section once the item animation has finished
				lastAnimation.setAnimationListener(new SectionAnimationListener(fragment, section));
			} else {
				section.setCollapsed(false, true);
			}
		}
	}

	/**
	 * The submit button must be visible and enabled when ever the user can
	 * submit the form.
	 */
	final void updateSubmitButton() {
		boolean allValid = false;

		// This will help evaluate the form.
		validationBlock: {
			if (storeState.ratingRequired) {
				FormSection mainSection = findSectionByType(FormSectionType.MAIN);
				FormItem rating = findAnswerByKind(mainSection, FormItemType.MAIN_RATING);
				// The rating check is skipped when no main rating item exists.
				if (rating != null
						&& (rating.value == null || Integer.parseInt(rating.value) <= 0)) {
					break validationBlock;
				}
			}

			// Same thing with the comment.
			if (storeState.commentRequired) {
				FormSection mainSection = findSectionByType(FormSectionType.MAIN);
				FormItem comment = findAnswerByKind(mainSection, FormItemType.MAIN_COMMENT);
				if (comment != null && (comment.value == null || comment.value.equals(""))) {
					break validationBlock;
				}
			}

			// When the store requires an email then an
			// email must exist.
			if (storeState.emailRequired) {
				EditText emailTextField = (EditText) rootView.findViewById(R.id.email);
				String emailContent = emailTextField.getText().toString();
				if (emailTextField != null
						&& (emailTextField.getText() == null || TextUtils.isEmpty(emailContent) || !Pattern
								.compile(".+@.+\\.[a-z]+").matcher(emailContent).matches())) {
					break validationBlock;
				}
			}

			// Iterate through all sections and check that the required
			// items have a value.
			for (FormSection section : storeState.sections) {
				for (FormItem item : section.items) {

					// A required item that exists and is not hidden.
					if (item.required && !item.isHidden()) {
						if (item.key.equals("textfield")) {
							if (item.value == null || item.value.equals("")) {
								break validationBlock;
							}
						} else if (item.key.equals("multiline_textfield")) {
							if (item.value == null || item.value.equals("")) {
								break validationBlock;
							}
						} else if (item.key.equals("single_select")) {
							if (item.selected == null || item.selected.text == null
									|| item.selected.id == 0) {
								break validationBlock;
							}
						} else if (item.key.equals("multiple_select")) {
							if (item.selectedOptions == null || item.selectedOptions.size() == 0) {
								break validationBlock;
							}
						} else if (item.key.equals("5_stars")) {
							if (item.value == null || Integer.parseInt(item.value) <= 0) {
								break validationBlock;
							}
						}
					}
				}
			}

			// Let us mark the form as valid.
			allValid = true;
		}

		// Do actions based on the result of the validation
		Button btn = (Button) rootView.findViewById(R.id.send_button);
		TextView info = (TextView) rootView.findViewById(R.id.non_valid_hint);
		if (allValid) {
			btn.setEnabled(true);
			// Full alpha means enabled; 100 of 255 gives the greyed look while the form is
			// invalid.
			btn.getBackground().setAlpha(255);
			info.setVisibility(View.GONE);
		} else {
			btn.setEnabled(false);
			btn.getBackground().setAlpha(100);
			info.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the results of the camera, the gallery and the date picker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Make sure that tracker is alive
		Analytics.init();

		// Taking a photo using built in camera.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				if (this.imageFileUri != null) {
					// Continue only if the File was successfully created
					this.attachedImage = de.rennotia.android.services.PhotoUtils
							.decodeScaledBitmap(this.imageFileUri.getPath());
					showImage(this.attachedImage);
					// The generated file is no longer needed once it is decoded.
					if (imageFileUri != null) {
						File imgFile = new File(imageFileUri.getPath());
						imgFile.delete();
						imageFileUri = null;
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this.activity, R.string.taking_picture_canceled, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this.activity, R.string.taking_picture_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
		// Choosing a picture from gallery.
		else if (requestCode == 101) {
			// make sure the request was successfull
			if (resultCode == Activity.RESULT_OK) {

				// For request code 101, data must not be null here, because getData is called on
				// it.
				Uri selectedImageUri = data.getData();
				String path = de.rennotia.android.services.PhotoUtils.getRealPathFromUri(
						this.activity, selectedImageUri);

				if (path != null) {
					Analytics.init();

					this.attachedImage = de.rennotia.android.services.PhotoUtils
							.decodeScaledBitmap(path);
					showImage(this.attachedImage);

					// Picking from the gallery also discards any pending camera file.
					if (imageFileUri != null) {
						File imgFile = new File(imageFileUri.getPath());
						imgFile.delete();
						imageFileUri = null;
					}
				} else {
					Toast.makeText(this.activity, R.string.error_getting_image, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		// Return from the date picker.
		else if (requestCode == 102) {
			// Make sure the result is successful.
			if (resultCode == Activity.RESULT_OK) {
				// The date picker must return a Date under the "declaredDate" extra.
				this.declaredDate = (Date) data.getExtras().get("declaredDate");
				showDate(this.declaredDate);
			}
		}
	}

	private void showImage(Bitmap attachedImage) {
		ImageView attachedImageView = (ImageView) rootView.findViewById(R.id.image_preview);
		attachedImageView.setImageBitmap(attachedImage);
		Button clearImageBtn = (Button) rootView.findViewById(R.id.clear_image);
		clearImageBtn.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the space of the photo buttons, so the layout does not shift while an
		// image is shown.
		this.setButtonsVisibility(View.INVISIBLE);
	}

	final public void showMessage(CharSequence message, boolean animate) {
		View spinner = rootView.findViewById(R.id.main_progress_bar);
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}

		View inner = rootView.findViewById(R.id.form_layout_inner);
		if (inner != null) {
			inner.setVisibility(View.VISIBLE);
		}

		// Set the action text
		TextView actionLabel = (TextView) rootView.findViewById(R.id.action);
		if (actionLabel != null) {
			actionLabel.setText(message);
			actionLabel.setVisibility(View.VISIBLE);
		}

		ProgressBar actionProgress = (ProgressBar) rootView.findViewById(R.id.action_progress);
		if (actionProgress != null) {
			// animate here only controls the small progress bar next to the message text.
			if (animate) {
				actionProgress.setVisibility(View.VISIBLE);
			} else {
				actionProgress.setVisibility(View.GONE);
			}
		}
	}
}
