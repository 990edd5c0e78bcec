package unnamed;

public interface Supplier {

    Value get();
}
