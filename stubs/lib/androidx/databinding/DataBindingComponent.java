// Stands in for androidx.databinding.DataBindingComponent of the data-binding runtime (not served):
// the type the generated bindings pass around; the project's layouts use no binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
