// Stand-in for androidx.databinding.DataBindingComponent (data binding runtime, not served here).
package androidx.databinding;

/**
 * Binding adapters' owner; the app only passes it through.
 */
public interface DataBindingComponent {
}
