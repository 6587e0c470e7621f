/*
 * Shows files in an expandable list grouped by directory, where each group is a directory string
 * and its children are the FileModel entries whose getDir() equals it. Three parallel lists share
 * one index per group: mGroups holds the label, mGroupsPath the path used for binding and
 * deletion, and mChildren the files. Every row gets childActionInterface, which deletes the file
 * or directory on disk through FileMenager and, on success, drops the matching entries and
 * refreshes. addItem and clear change the lists without calling notifyDataSetChanged, so callers
 * refresh after filling.
 */
package pl.com.fenvovex.clockprogramer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.file.FileMenager;
import pl.com.fenvovex.clockprogramer.model.FileModel;
import pl.com.fenvovex.clockprogramer.views.FileChildRowView;
import pl.com.fenvovex.clockprogramer.views.FileGroupRowView;

/**
 * Adapter to manage displaying file view
 *
 */
public class FileExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<String> mGroups;
    private ArrayList<String> mGroupsPath;
    private ArrayList<ArrayList<FileModel>> mChildren;
    private String mPathDir;
    /**
     * One instance serves every row; a childPosition of -1 marks a group row, so that branch
     * deletes the directory mPathDir/path rather than a single file.
     */
    ChildActionInterface childActionInterface = new ChildActionInterface() {
        @Override
        public void onChildDelete(int groupPosition, int childPosition) {
            if (childPosition != -1) {
                // remove file
                if (mChildren.size() > groupPosition && mChildren.get(groupPosition).size() > childPosition) {
                    if (FileMenager.deleteFile(mPathDir, mChildren.get(groupPosition).get(childPosition))) {
                        // The model entry is removed only after the disk delete reports success;
                        // on failure the list stays as it was and only a debug line is logged.
                        mChildren.get(groupPosition).remove(childPosition);
                        notifyDataSetChanged();
                    } else {
                        Log.d("RemoveFile", mChildren.get(groupPosition).get(childPosition).toString() + "not delete");
                    }
                }
            } else {
                // remove parent dir
                if (FileMenager.deleteFile(mPathDir + '/' + mGroupsPath.get(groupPosition))) {
                    // All three lists drop the same index so group positions stay aligned across
                    // them.
                    mGroups.remove(groupPosition);
                    mGroupsPath.remove(groupPosition);
                    mChildren.remove(groupPosition);
                    notifyDataSetChanged();
                } else {
                    Log.d("RemoveFile", mGroups.get(groupPosition).toString() + "not delete");
                }
            }
        }
    };

    /**
     * Create adapter of object
     *
     * @param context
     * @param groups            groups model
     * @param children
     * @param pathDir
     */
    public FileExpandableListAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<FileModel>> children, String pathDir) {
        // groups and children are kept by reference, so addItem and clear also change the caller's
        // lists; mGroupsPath starts empty and is filled only by addItem.
        mContext = context;
        mGroups = groups;
        mGroupsPath = new ArrayList<>();
        mChildren = children;
        mPathDir = pathDir;
    }

    /**
     * add new file to model
     *
     * @param child
     */
    public void addItem(FileModel child) {

        // A new directory is appended to both mGroups and mGroupsPath at once, so their indices
        // match.
        if (!mGroups.contains(child.getDir())) {
            mGroups.add(child.getDir());
            mGroupsPath.add(child.getDir());
        }

        int pos = mGroups.indexOf(child.getDir());

        // At most one inner list is added per call. Example: with no groups, a child in dir a
        // gives pos 0, and since mChildren size 0 < 1 a list is added and the child goes into it.
        // A second child in a finds size 1, so it is appended to the same list.
        if (mChildren.size() < pos + 1) {
            mChildren.add(new ArrayList<FileModel>());
        }


        mChildren.get(pos).add(child);
    }

    /**
     * clear all model data
     */
    public void clear() {
        mChildren.clear();
        mGroups.clear();
        mGroupsPath.clear();
    }

    @Override
    public FileModel getChild(int groupPosition, int childposition) {
        return mChildren.get(groupPosition).get(childposition);
    }

    /**
     * get all children from group position
     *
     * @param groupPosition position of group
     * @return list of file models of the group
     */
    public ArrayList<FileModel> getChilderOfGroup(int groupPosition) {
        return mChildren.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(
            int groupPosition,
            final int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent) {
        FileModel child = getChild(groupPosition, childPosition);

        FileChildRowView viewLayout = (FileChildRowView) convertView;
        if (viewLayout == null) {
            viewLayout = new FileChildRowView(mContext);
        }
        viewLayout.bindData(child, groupPosition, childPosition, childActionInterface);
        return viewLayout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = getGroup(groupPosition);

        FileGroupRowView viewLayout = (FileGroupRowView) convertView;
        if (viewLayout == null) {
            viewLayout = new FileGroupRowView(mContext);
        }
        // Passing -1 as the child position sends a delete from a group row down the directory
        // branch of childActionInterface.
        viewLayout.bindData(group, isExpanded, mGroupsPath.get(groupPosition), groupPosition, -1, childActionInterface);
        return viewLayout;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Replaces the child lists without refreshing, so the new outer list must hold one entry per
     * group in mGroups order.
     */
    public void setChildren(ArrayList<ArrayList<FileModel>> mChildren) {
        this.mChildren = mChildren;
    }

    public interface ChildActionInterface {
        void onChildDelete(int groupPosition, int childPosition);
    }

}
