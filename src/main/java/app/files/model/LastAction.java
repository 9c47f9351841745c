package app.files.model;

import java.util.Objects;

/** Who last acted on an item, and what they did. */
public class LastAction {
    public String user;
    public String action;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LastAction)) return false;
        LastAction other = (LastAction) o;
        return Objects.equals(user, other.user) && Objects.equals(action, other.action);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, action);
    }
}
