/* Stand-in for the OA host's weaver.docs.mould.DocMouldComInfo (the host is not available): in the host a cache of table docmould; the stand-in reads docmould directly and caches nothing. */
package weaver.docs.mould;

public class DocMouldComInfo {

    /** Nothing is cached by the stand-in, so nothing goes stale: rows added to docmould are seen at once. */
    public void removeDocMouldCache() {
        // no cache to drop
    }
}
