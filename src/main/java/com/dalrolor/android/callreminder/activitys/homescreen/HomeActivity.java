/*
 * Runs the home screen, where a search box, a navigation bar, a filter layer and a three-dots menu
 * all drive one ManagerFragment that shows the reminder list. onCreate reads the category list
 * from PersistenceController, wires every listener and finds or adds the fragment. onResume shows
 * the EULA dialog while terms are unaccepted and reloads reminders. A category picked in the
 * chooser dialog comes back through onNewSelection. It is combined with the checked filter radio
 * button and passed to ManagerFragment.displayRemindersWith, while previousCategoryIndex remembers
 * the chosen position in listOfCategories for the next dialog and for filter changes.
 */
package com.dalrolor.android.callreminder.activitys.homescreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolor.android.callreminder.CrnUtils;
import com.dalrolor.android.callreminder.Env;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.about.AboutScreen;
import com.dalrolor.android.callreminder.activitys.FeedbackActivity;
import com.dalrolor.android.callreminder.activitys.SharingOptionsActivity;
import com.dalrolor.android.callreminder.activitys.calllogscreen.CallLogActivity;
import com.dalrolor.android.callreminder.activitys.editorscreen.EditorActivity;
import com.dalrolor.android.callreminder.activitys.editorscreen.components.ToastMessage;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.CategoriesAdapter;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.CategoryChooserDialog;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.EulaDialog;
import com.dalrolor.android.callreminder.activitys.homescreen.dialogs.ExitDialog;
import com.dalrolor.android.callreminder.activitys.settings.CustomUIComponent;
import com.dalrolor.android.callreminder.activitys.settings.SettingsActivity;
import com.dalrolor.android.callreminder.persistence.PersistenceController;
import com.dalrolor.android.callreminder.pojo.Category;

import java.util.List;
import java.util.Map;

/**
 * Implements CustomUIComponent only to receive category choices through onNewSelection; the other
 * two interface methods throw.
 */
public class HomeActivity extends FragmentActivity implements CustomUIComponent<Integer> {

    private static final String TAG = "CrnApplication." + HomeActivity.class.getSimpleName();

    /**
     * Position of the last chosen category in listOfCategories; it starts at 0 and is reset to 0
     * when it falls outside the list.
     */
    private int previousCategoryIndex = 0;
    /**
     * Re-read each time the categories button is pressed, so the dialog and later index lookups
     * see added or deleted categories.
     */
    private List<Category> listOfCategories;

    private FragmentManager frgManager;
    private ManagerFragment managerFragment;


    // Top search components
    private TextView title;
    private Button searchButton;
    private EditText searchInput;

    private InputMethodManager imm;

    // Navigation bar components
    private Button showCategories;
    private Button showCallLog;
    private Button addReminder;
    private Button showFilters;

    private Button threeDotsBtn;
    private RelativeLayout layer3DotsMenu;


    private Animation animationIn;
    private Animation animationOut;

    private RadioGroup filtersRadioGroup;
    private RelativeLayout layerFilters;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any PersistenceController read in this method.
        CrnUtils.waitForUpgraderToFinish();

        // Kept for the search button, which shows and hides the soft keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.home_activity);

        listOfCategories = PersistenceController.getCategoriesWithAllCategory(getApplicationContext());

        configureSearchBox();
        // Layer filters
        layerFilters = (RelativeLayout) findViewById(R.id.filters_layer);
        // A tap anywhere on the filter layer closes it.
        layerFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFiltersMenu();
            }
        });
        filtersRadioGroup = (RadioGroup) findViewById(R.id.filters_radio_group);
        // Choosing a filter closes the layer and re-applies the remembered category with the new
        // filter.
        filtersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                hideFiltersMenu();
                sortReminders();
            }
        });

        // configureFilterButton reads layerFilters for its padding, so these calls must come after
        // layerFilters is assigned above.
        configureCategoriesButton();
        configureAddReminderAndCallLogButtons();
        configureFilterButton();

        // managerFragment is used without null checks by onResume and by every listener below, so it has
        // to be set here in onCreate.
        addInitialFragment();

        // Assigns layer3DotsMenu; the animation listeners below reach it only when an animation
        // ends, after this has run.
        initialize3DotsMenu();

        // The end listeners fix the final state: animationOut leaves the menu GONE and animationIn
        // leaves it VISIBLE.
        animationIn = AnimationUtils.loadAnimation(this, R.anim.menu_4btn_in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.menu_4btn_out);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                layer3DotsMenu.setVisibility(View.GONE);
            }
        });
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                layer3DotsMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void hideFiltersMenu() {
        layerFilters.setVisibility(View.GONE);
    }

    private void configureSearchBox() {
        // Search
        title = (TextView) findViewById(R.id.title);
        searchButton = (Button) findViewById(R.id.btn_search);

        searchInput = (EditText) findViewById(R.id.search_input);
        // Every edit re-runs the search, so the list narrows as the user types.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                executeSearch();
            }
        });


        // Toggles between two states: with the title showing, it swaps in the input and opens the
        // keyboard; with the input showing, it closes the keyboard and searches again.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide3DotsMenu();
                if (title.getVisibility() == View.VISIBLE) {
                    title.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    // Deferred by 10 ms so the keyboard request runs after the visibility and
                    // focus changes above are handled.
                    searchInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imm.showSoftInput(searchInput, 0);
                        }
                    }, 10);
                } else {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    executeSearch();
                }
            }
        });

    }

    /**
     * Passes the raw text; ManagerListAdapter lowercases it and matches it against each reminder's
     * name or phone and message.
     */
    private void executeSearch() {
        managerFragment.search(searchInput.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the EULA dialog keeps returning until the terms are
        // accepted.
        displayEulaDialog();
        // Rebuilds the list from persistence so that changes made in other screens appear. The
        // list then shows every reminder again, while previousCategoryIndex and the checked filter
        // keep their values.
        managerFragment.reloadTheListOfReminders();
    }

    private void displayEulaDialog() {
        if (!areTermsAccepted()) {
            new EulaDialog(this).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in a fixed order: first the search box, then the three-dots menu, and
        // only then the exit dialog.
        if (searchInput.getVisibility() == View.VISIBLE) {
            hideSearchBox();
        } else if (layer3DotsMenu != null && layer3DotsMenu.getVisibility() == View.VISIBLE) {
            layer3DotsMenu.startAnimation(animationOut);
        } else {
            Dialog exitDialog = new ExitDialog(this);
            exitDialog.show();
        }

    }

    private void hideSearchBox() {
        searchInput.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Not used by this screen; any call throws.
     */
    @Override
    public void setSettingsHolder(Map<String, String> holder) {
        throw new UnsupportedOperationException("HomeActivity does not support such operation!");
    }

    /**
     * Reached through the callback set on CategoriesAdapter when the categories button opens the
     * chooser.
     */
    @Override
    public void onNewSelection(Integer categoryId) {
        if (categoryId == null) {
            // A category was deleted: the list shows all again, so the remembered index goes back to "all".
            previousCategoryIndex = 0;
            managerFragment.reloadTheListOfReminders();
        } else {
            sortReminders(categoryId);
        }
    }


    @Override
    public Integer getFieldValue() {
        throw new UnsupportedOperationException("HomeActivity does not support this kind of operation!");
    }

    /**
     * Each press reloads the categories, keeps the remembered index in range and opens the chooser
     * with that entry preselected.
     */
    private void configureCategoriesButton() {
        showCategories = (Button) findViewById(R.id.show_categories);
        showCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchBox();

                listOfCategories = PersistenceController.getCategoriesWithAllCategory(getApplicationContext());

                // Example: if the list shrank from 5 entries to 3 while the index was 4, the
                // dialog opens at 0.
                if (previousCategoryIndex < 0 || previousCategoryIndex >= listOfCategories.size()) {
                    previousCategoryIndex = 0;
                }
                CategoriesAdapter adapter = new CategoriesAdapter(HomeActivity.this, listOfCategories, previousCategoryIndex);
                CategoryChooserDialog dialog = new CategoryChooserDialog(HomeActivity.this, adapter);
                // Routes the user's choice back to onNewSelection.
                adapter.setCallback(HomeActivity.this);
                adapter.setParentDialog(dialog);
                dialog.show();
            }
        });
    }

    private void configureAddReminderAndCallLogButtons() {
        addReminder = (Button) findViewById(R.id.add_reminder);
        addReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchBox();
                startActivity(new Intent(HomeActivity.this, EditorActivity.class));
            }
        });
        showCallLog = (Button) findViewById(R.id.show_calllog);
        showCallLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchBox();
                startActivity(new Intent(HomeActivity.this, CallLogActivity.class));
            }
        });
    }

    private void configureFilterButton() {
        showFilters = (Button) findViewById(R.id.show_filters);
        showFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the filter layer; opening it also closes the search box.
                if (layerFilters.getVisibility() == View.GONE) {
                    hideSearchBox();
                    layerFilters.setVisibility(View.VISIBLE);
                } else {
                    layerFilters.setVisibility(View.GONE);
                }

                // One-time tip keyed "help_home_2": it shows on the first press, then is marked as
                // displayed.
                if (PersistenceController.shouldDisplayHelpMessage(HomeActivity.this, "help_home_2")) {
                    (new ToastMessage(HomeActivity.this, R.string.tip, R.string.help_home_2)).show();
                    PersistenceController.setHelpMessageAsDisplayed(HomeActivity.this, "help_home_2");
                }
            }
        });

        // A nonzero value becomes the radio group's left padding; setPadding also sets the top,
        // right and bottom padding to 0. With 0 the layout's own padding stays.
        final int filterLeft = Env.home_filter_left;
        if (filterLeft != 0) {
            RadioGroup group = (RadioGroup) layerFilters.findViewById(R.id.filters_radio_group);
            group.setPadding(filterLeft, 0, 0, 0);
        }
    }

    private void addInitialFragment() {
        frgManager = getSupportFragmentManager();
        // After a configuration change the restored fragment is already in the holder; it is kept.
        managerFragment = (ManagerFragment) frgManager.findFragmentById(R.id.fragment_holder);
        if (managerFragment == null) {
            managerFragment = new ManagerFragment();
            // A fresh fragment is added only when the holder is empty.
            FragmentTransaction transaction = frgManager.beginTransaction();
            transaction.add(R.id.fragment_holder, managerFragment);
            transaction.commit();
        }
    }

    /**
     * The button's listener uses layer3DotsMenu, which is assigned further down but before any
     * click can arrive.
     */
    private void initialize3DotsMenu() {
        threeDotsBtn = (Button) findViewById(R.id.btn_3dots);
        threeDotsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layer3DotsMenu.getVisibility() == View.VISIBLE) {
                    hide3DotsMenu();
                } else {
                    hideSearchBox();
                    layer3DotsMenu.setVisibility(View.VISIBLE);
                    // A zero-duration fade to transparent with fillAfter hides the menu right
                    // after it becomes VISIBLE. Its end then starts animationIn, so the menu fades
                    // in instead of flashing fully drawn first.
                    AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                    hideAnimation.setDuration(0);
                    hideAnimation.setFillAfter(true);
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            layer3DotsMenu.startAnimation(animationIn);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    layer3DotsMenu.startAnimation(hideAnimation);
                }
            }
        });

        layer3DotsMenu = (RelativeLayout) findViewById(R.id.three_dots_menu);
        // A tap on the menu's backdrop closes it.
        layer3DotsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide3DotsMenu();
            }
        });

        // ManagerFragment removes the inactive reminders from the list and from persistence.
        layer3DotsMenu.findViewById(R.id.delete_all_inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                managerFragment.removeAllInactive();
                hide3DotsMenu();
            }
        });

        layer3DotsMenu.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                hide3DotsMenu();
            }
        });

        layer3DotsMenu.findViewById(R.id.refer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SharingOptionsActivity.class));
                hide3DotsMenu();
            }
        });

        layer3DotsMenu.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
                hide3DotsMenu();
            }
        });

        layer3DotsMenu.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, AboutScreen.class));
                hide3DotsMenu();
            }
        });
    }

    /**
     * Animates only when the menu is visible, so repeated calls do nothing; the GONE state is set
     * by animationOut's end listener.
     */
    private void hide3DotsMenu() {
        if (layer3DotsMenu.getVisibility() == View.VISIBLE) {
            layer3DotsMenu.startAnimation(animationOut);
        }
    }

    private boolean areTermsAccepted() {
        return PersistenceController.isEulaAccepted(this);
    }

    /**
     * Re-applies the remembered category: it reads the id at previousCategoryIndex, then resolves
     * both the index and the Category again by that id.
     */
    private void sortReminders() {
        int categoryId = listOfCategories.get(previousCategoryIndex).getId();
        previousCategoryIndex = findCategoryIndexById(categoryId);
        Category cat = findCategoryWithId(categoryId);
        managerFragment.displayRemindersWith(cat, getSelectedFilter());
    }

    /**
     * Resolves the index and Category from the id, then asks the fragment to redraw with the
     * current filter.
     */
    private void sortReminders(int categoryId) {
        previousCategoryIndex = findCategoryIndexById(categoryId);
        Category cat = findCategoryWithId(categoryId);
        managerFragment.displayRemindersWith(cat, getSelectedFilter());
    }

    /**
     * Falls back to the first entry when the id is absent.
     */
    private Category findCategoryWithId(int categoryId) {
        for (Category category : listOfCategories) {
            if (category.getId() == categoryId) return category;
        }
        return listOfCategories.get(0);
    }

    /**
     * Returns 0 for an unknown id, which matches findCategoryWithId. Example: with ids [5, 3, 7],
     * id 7 gives 2 and id 9 gives 0.
     */
    private int findCategoryIndexById(int categoryId) {
        int index = 0;
        for (Category ct : listOfCategories) {
            if (ct.getId() == categoryId) {
                return index;
            }
            index++;
        }
        return 0;
    }

    /**
     * No checked button (-1) or any other id maps to ALL.
     */
    private Filter getSelectedFilter() {
        int selectedFilterId = filtersRadioGroup.getCheckedRadioButtonId();
        return selectedFilterId == R.id.filter_alarm ? Filter.ONLY_WITH_ALARM :
                (selectedFilterId == R.id.filter_call ? Filter.ONLY_WITH_CONTACT : Filter.ALL);
    }

    /**
     * Passed through ManagerFragment to CrnUtils.newListWithCriteria.
     */
    public enum Filter {
        ONLY_WITH_ALARM, ONLY_WITH_CONTACT, ALL
    }

}
