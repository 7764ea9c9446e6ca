// Stand-in for the host platform's oracle.iam.platform.utils.lookup.vo.DependentAttributeVO.
package oracle.iam.platform.utils.lookup.vo;

/**
 * Where a dependent attribute of a lookup query takes its value.
 */
public class DependentAttributeVO {
    private int firstIndex;
    private int lastIndex;
    private String source;

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
