package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: the app's own, which brings the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new ru.a402d.autoprint.DataBinderMapperImpl());
    }
}
