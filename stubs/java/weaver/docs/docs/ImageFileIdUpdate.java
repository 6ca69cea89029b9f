/* Stand-in for the OA host's weaver.docs.docs.ImageFileIdUpdate (the host is not available): hands out the next free id of host table imagefile. */
package weaver.docs.docs;

import weaver.conn.RecordSet;

public class ImageFileIdUpdate {

    private static int lastId;

    /** max(imagefileid)+1, never the same number twice in this JVM. */
    public int getImageFileNewId() {
        synchronized (ImageFileIdUpdate.class) {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select max(imagefileid) as maxid from imagefile");
            int max = rs.next() ? rs.getInt("maxid") : 0;
            int next = Math.max(max, 0) + 1;
            if (next <= lastId) {
                next = lastId + 1;
            }
            lastId = next;
            return next;
        }
    }
}
