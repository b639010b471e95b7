/*
 * Builds the Categories tab in code: a vertical layout with a horizontal category row on top and
 * the inherited list view below it, filling the rest of the height. getCategories3 is requested
 * once per view creation. When it answers with a non-empty list, the row gets a CategoryAdapter
 * and the first category is shown. showCategory, whether from that answer or from a tap, stores
 * the sub-category id and calls the inherited onRefresh. loadPage reads that id, so every page
 * after a choice asks for that category's videos.
 */
package com.vv.marathisong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vv.marathisong.R;
import com.vv.marathisong.model.Category;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Categories tab: a row of categories above the videos of the chosen one, paged as the
 * Trending tab is. The first category is chosen when the list arrives.
 */
public class CategoriesFragment extends TrendingFragment {
    /**
     * Holds 0 until a category is chosen, so any page asked for earlier queries id 0.
     */
    int subCategoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final RecyclerView categoriesView = new RecyclerView(getContext());
        categoriesView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        layout.addView(categoriesView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 makes the list take all height the category row leaves.
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Asynchronous; ApiClient posts callbacks to the main thread, so onResponse may touch
        // views directly.
        ApiClient.getClient().create(ApiService.class).getCategories3().enqueue(new Callback<ArrayList<Category>>() {
            @Override
            public void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {
                // A null body (for example, an error status) or an empty list leaves the row
                // without an adapter and the list on id 0; failures are ignored.
                if (response.body() != null && !response.body().isEmpty()) {
                    categoriesView.setAdapter(new CategoryAdapter(response.body()));
                    showCategory(response.body().get(0));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Category>> call, Throwable t) {
            }
        });
        return layout;
    }

    @Override
    Call<ArrayList<Video>> loadPage(int offset) {
        // The offset passes through unchanged; the empty third argument matches what HomeFragment
        // sends.
        return apiService.getHomeVideosBySubCategoryId(offset, subCategoryId, "");
    }

    /**
     * The id must be stored before onRefresh, because the reload calls loadPage, which reads it.
     */
    void showCategory(Category category) {
        subCategoryId = category.getId();
        onRefresh();
    }

    /**
     * An inner class, so a row's click can call the fragment's showCategory.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Category> categories;

        CategoryAdapter(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView name = new TextView(parent.getContext());
            // setPadding takes pixels, not dp.
            name.setPadding(24, 24, 24, 24);
            name.setTextColor(getResources().getColor(R.color.colorPrimary));
            return new RecyclerView.ViewHolder(name) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Category category = categories.get(position);
            ((TextView) holder.itemView).setText(category.getName());
            // Tapping the category already shown reloads it as well.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
