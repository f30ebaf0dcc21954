package rpc.stub;

import c8.d_2;

import java.util.concurrent.Executor;

import n3.l_2;

/** Base class for stubs that hold a channel and call options. Uses a fluent pattern to change call options. */
public abstract class ChannelStub<S extends ChannelStub<S>> {

    /** Creates a new stub of type {@code S} given a channel and call options. */
    public interface StubFactory<T extends ChannelStub<T>> {
        T create(d_2 channel, c8.c_2 callOptions);
    }

    private final d_2 channel;
    private final c8.c_2 callOptions;

    /**
     * Both arguments pass through l_2.o with their names before being stored. The fields are
     * final, so a stub's channel and options never change after construction.
     */
    protected ChannelStub(d_2 channel, c8.c_2 callOptions) {
        this.channel = l_2.o(channel, "channel");
        this.callOptions = l_2.o(callOptions, "callOptions");
    }

    /** Implements {@link #withOption} and {@link #withExecutor}. */
    protected abstract S copyWith(d_2 channel, c8.c_2 callOptions);

    /** Returns a new stub with a different call options. */
    public final S withOption(c8.b_2 option) {
        // This stub is left unchanged. Each variant comes from copyWith, reusing the same channel
        // with the modified options.
        return copyWith(channel, callOptions.k(option));
    }

    /** Returns a new stub with a different call options. */
    public final S withExecutor(Executor executor) {
        return copyWith(channel, callOptions.m(executor));
    }

    /** Getter for the call options. */
    public final c8.c_2 getCallOptions() {
        return callOptions;
    }
}
