/*
 * Default methods join two pipelines into a Combined pair, with the receiver as outer and the
 * argument as inner; append does the same as then. Chaining nests to the left, so
 * a.then(b).then(c) has Combined(a, b) as its outer.
 */
package unnamed;

public interface Pipeline {
    default Pipeline then(Pipeline other) {
        return new Combined(this, other);
    }

    default Pipeline append(Pipeline other) {
        return then(other);
    }

    final class Combined implements Pipeline {
        public final Pipeline outer;
        public final Pipeline inner;

        public Combined(Pipeline outer, Pipeline inner) {
            this.outer = outer;
            this.inner = inner;
        }
    }
}
