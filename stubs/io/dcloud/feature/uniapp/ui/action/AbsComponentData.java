package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the uni-app host's component description: the component's type and reference.
 */
public class AbsComponentData {

    public final String type;
    public final String ref;

    public AbsComponentData(String type, String ref) {
        this.type = type;
        this.ref = ref;
    }

    @Override
    public String toString() {
        return type + "#" + ref;
    }
}
