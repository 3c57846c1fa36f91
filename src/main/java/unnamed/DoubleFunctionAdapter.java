/*
 * Adapts a generic Function to DoubleUnaryOperator by boxing the argument and unboxing the result;
 * applyAsDouble never reads kind.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

public final class DoubleFunctionAdapter implements DoubleUnaryOperator
{

    public final byte kind;

    public final Function function;

    @Override
    public final double applyAsDouble( double value )
    {
        // A result that is not a Number throws ClassCastException.
        return ( (Number) this.function.invoke( value ) ).doubleValue();
    }


    public DoubleFunctionAdapter( Function function, byte kind )
    {
        this.kind = kind;
        this.function = function;
    }


}
