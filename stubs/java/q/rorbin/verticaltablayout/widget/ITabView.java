/*
 * Stand-in for VerticalTabLayout's ITabView (q.rorbin:VerticalTabLayout, served by no registry
 * here): the descriptions of what a tab shows. Only the title carries anything the app sets; the
 * app gives no icon or badge, so those have no members here.
 */
package q.rorbin.verticaltablayout.widget;

public interface ITabView {

    /**
     * A tab's title text, its colours when selected and not, and its size in sp.
     */
    class TabTitle {
        final String content;
        final int colorSelected;
        final int colorNormal;
        final int textSize;

        private TabTitle(Builder builder) {
            content = builder.content;
            colorSelected = builder.colorSelected;
            colorNormal = builder.colorNormal;
            textSize = builder.textSize;
        }

        public static class Builder {
            private String content = "";
            private int colorSelected = 0xFF000000;
            private int colorNormal = 0xFF808080;
            private int textSize = 16;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                this.colorSelected = colorSelected;
                this.colorNormal = colorNormal;
                return this;
            }

            public Builder setTextSize(int sizeSp) {
                this.textSize = sizeSp;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }

    class TabIcon {
    }

    class TabBadge {
    }
}
