/*
 * Shows the current user's projects in a list. onCreateView inflates the layout, finds the
 * ListView and starts loadProjects. The HTTP callback in loadProjects parses the response into the
 * shared projects list and binds a ProjectAdapter over it. ProjectAdapter.getView draws each row
 * as a colored circle plus the project text and wires three tap targets: the document icon opens
 * PdfActivity when the project has a url, the report icon only shows a dialog, and both the arrow
 * and the whole row open SectionActivity for that project.
 */
package net.solsaro.android.talos.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.PdfActivity;
import net.solsaro.android.talos.activity.SectionActivity;
import net.solsaro.android.talos.custom.DataMonitorCircle;
import net.solsaro.android.talos.dto.Project;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;
import net.solsaro.android.talos.util.Dialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataMonitorFragment extends Fragment {

    /**
     * Backing list handed to each ProjectAdapter built in loadProjects; it is cleared and refilled
     * on every successful response.
     */
    private List<Project> projects = new ArrayList<>();

    private ListView listProjects;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_datamonitor,container,false);

        listProjects=(ListView)view.findViewById(R.id.listProjects);

        // The request is sent before the view is returned, and its callback writes into
        // listProjects, so this call must stay after listProjects is assigned.
        loadProjects();

        return view;
    }

    private void loadProjects()
    {
        Client client=Client.getInstance();
        // The user id comes from two levels of preferences: the "CurrentUser" file stores
        // loginName, and that name is the name of a second preferences file holding "id". If no id
        // is stored, the query ends in "userid=" with an empty value.
        client.get(getActivity(), getString(R.string.i_main_getproject)+"?userid="+
                        getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser",Context.MODE_PRIVATE).getString("loginName",null),Context.MODE_PRIVATE).getString("id","")
                , null, new ProgressJsonHttpResponseHandler(getActivity())
                {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // A false "success" flag shows a fixed failure toast. A missing key or
                            // a malformed element throws, and the exception message is toasted
                            // instead.
                            if (response.getBoolean("success")) {
                                JSONArray array = response.getJSONArray("Data");
                                // Clearing first keeps a repeated load from appending duplicates
                                // to the list already shown.
                                projects.clear();
                                for (int i=0;i<array.length();i++)
                                {
                                    JSONObject obj=array.getJSONObject(i);
                                    Project project=new Project();

                                    // Every field is read with getString, so an element that lacks
                                    // any of these keys throws and ends the loop there; projects
                                    // added before it stay in the list.
                                    project.setId(obj.getString("id"));
                                    project.setColor(obj.getString("color"));
                                    project.setFlag(obj.getString("flag"));
                                    project.setText(obj.getString("text"));
                                    project.setUrl(obj.getString("url"));
                                    projects.add(project);

                                    // A new adapter is built and set on each pass over the same
                                    // list. With an empty Data array no adapter is set at all, and
                                    // the list keeps what it showed before.
                                    ProjectAdapter projectAdapter=new ProjectAdapter(getActivity(),R.layout.list_main_datamonitor_projects,projects);
                                    listProjects.setAdapter(projectAdapter);
                                }
                            } else {
                                Toast.makeText(getActivity(), "获取线路信息失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * Row adapter over projects; resourceId keeps the row layout that getView inflates for new
     * rows.
     */
    public class ProjectAdapter extends ArrayAdapter<Project>
    {
        private int resourceId;
        public ProjectAdapter(Context context, int textViewResourceId, List<Project> objects) {
            super(context, textViewResourceId, objects);
            resourceId=textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listeners created below capture this row's own project.
            final Project project=getItem(position);
            View view;
            ViewHolder viewHolder;

            // Rows are recycled. A new row is inflated and its child views are cached in a
            // ViewHolder stored as the tag; a recycled convertView reuses that tag, so each
            // inflated row looks up its children only once.
            if (convertView==null)
            {
                view= LayoutInflater.from(getContext()).inflate(resourceId,null);
                viewHolder=new ViewHolder();
                viewHolder.projectColor=(DataMonitorCircle)view.findViewById(R.id.projectColor);
                viewHolder.projectText=(TextView) view.findViewById(R.id.projectText);
                viewHolder.dayDoc=(ImageView)view.findViewById(R.id.dayDoc);
                viewHolder.dayReport=(ImageView)view.findViewById(R.id.dayReport);
                viewHolder.rightArrow=(ImageView)view.findViewById(R.id.rightArrow);
                view.setTag(viewHolder);
            }
            else
            {
                view=convertView;
                viewHolder=(ViewHolder)view.getTag();
            }

            // The color from the server is prefixed with "#", so "FF0000" becomes "#FF0000".
            // invalidate makes the circle redraw with the new fill, because a recycled row may
            // still show the previous project's color.
            viewHolder.projectColor.setFillColor("#"+project.getColor());
            viewHolder.projectColor.invalidate();
            viewHolder.projectText.setText(project.getText());

            viewHolder.dayDoc.setBackgroundResource(R.drawable.line_doc);
            viewHolder.dayReport.setBackgroundResource(R.drawable.line_day);
            viewHolder.rightArrow.setBackgroundResource(R.drawable.list_arrow);

            // Listeners are set again on every bind, replacing the ones a recycled row kept from
            // its previous project.
            viewHolder.dayDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty url shows a dialog instead of opening the viewer. The title passed
                    // to the viewer is a fixed prefix followed by the project text.
                    if (!project.getUrl().equals("")) {
                        Intent intent = new Intent(getActivity(), PdfActivity.class);
                        intent.putExtra("docUrl", project.getUrl());
                        intent.putExtra("projectName", "工程项目文档-" + project.getText());
                        startActivity(intent);
                    }
                    else
                    {
                        Dialog.showDialog(getActivity(),"尚未上传文档",null);
                    }
                }
            });

            viewHolder.dayReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog.showDialog(getActivity(),"正在紧张开发中...",null);
                }
            });

            // The arrow and the whole row start SectionActivity with identical extras, so either
            // tap leads to the same screen for this project.
            viewHolder.rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent=new Intent(getActivity(), SectionActivity.class);
                    intent.putExtra("projectId",project.getId());
                    intent.putExtra("projectName",project.getText());
                    startActivity(intent);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), SectionActivity.class);
                    intent.putExtra("projectId",project.getId());
                    intent.putExtra("projectName",project.getText());
                    startActivity(intent);
                }
            });

            return view;
        }

        class ViewHolder
        {
            DataMonitorCircle projectColor;
            TextView projectText;
            ImageView dayDoc;
            ImageView dayReport;
            ImageView rightArrow;
        }
    }

}
