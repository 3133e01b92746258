/*
 * Loads the category list for the categories fragment. getCats subscribes to the model's result
 * with the fragment as owner. Each emitted JSON array is parsed with Gson into CatItem objects and
 * handed to UpdateView; any other value shows a snackbar on the hosting activity instead.
 */
package com.elviro.Kawsar.view_presenter.cats.frag.more.presenter;

import com.elviro.Kawsar.ParentActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.view_presenter.cats.frag.more.CatsFragment;
import com.elviro.Kawsar.view_presenter.cats.frag.more.model.CatItem;
import com.elviro.Kawsar.view_presenter.cats.frag.more.model.CategoriesModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public class CategoriesPresenter {

    private CatsFragment catsFragment;
    private CategoriesModel categoriesModel;

    public CategoriesPresenter(@NotNull CatsFragment catsFragment, @NotNull CategoriesModel categoriesModel) {
        this.catsFragment = catsFragment;
        this.categoriesModel = categoriesModel;
    }

    public void getCats(){
        categoriesModel.getCats().observe(catsFragment, o -> {
            if (!(o instanceof JSONArray)) {
                // Offline the model gives an Exception with the message to show.
                ((ParentActivity) catsFragment.requireActivity()).showSnackBar(o instanceof Exception ? ((Exception) o).getMessage() : null);
                return;
            }
            ArrayList<CatItem> result = new ArrayList<>();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CatItem objects rather than generic maps.
            Type typeToken = new TypeToken<ArrayList<CatItem>>(){}.getType();
            Gson gson = new Gson();
            result = gson.fromJson(o.toString(), typeToken);
            catsFragment.UpdateView(result);
        });
    }
}
