// Stand-in for the Bmob SDK's BmobObject: a row of the table named after the subclass, kept by BmobStore.
package cn.bmob.v3;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /** Adds this object as a new row; done gets its new objectId. */
    public void save(SaveListener<String> listener) {
        BmobStore.save(this, listener);
    }

    /** Writes the non-null fields of this object into row objectId, leaving its other columns alone. */
    public void update(String objectId, UpdateListener listener) {
        BmobStore.update(this, objectId, listener);
    }

    /** Removes the row whose objectId this object holds. */
    public void delete(UpdateListener listener) {
        BmobStore.delete(this, listener);
    }
}
