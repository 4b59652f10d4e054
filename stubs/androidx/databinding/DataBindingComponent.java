/*
 * Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no
 * registry here serves: only what the app's binding classes call.
 */
package androidx.databinding;

/** Holds binding adapters in the real runtime; the app's bindings use none. */
public interface DataBindingComponent {
}
