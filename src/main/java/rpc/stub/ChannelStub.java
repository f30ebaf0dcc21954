package rpc.stub;

import io.grpc.CallCredentials;
import io.grpc.CallOptions;
import io.grpc.Channel;

import java.util.concurrent.Executor;

import com.google.common.base.Preconditions;

/** Base class for stubs that hold a channel and call options. Uses a fluent pattern to change call options. */
public abstract class ChannelStub<S extends ChannelStub<S>> {

    /** Creates a new stub of type {@code S} given a channel and call options. */
    public interface StubFactory<T extends ChannelStub<T>> {
        T create(Channel channel, CallOptions callOptions);
    }

    private final Channel channel;
    private final CallOptions callOptions;

    /**
     * Both arguments pass through Preconditions.checkNotNull with their names before being stored. The fields are
     * final, so a stub's channel and options never change after construction.
     */
    protected ChannelStub(Channel channel, CallOptions callOptions) {
        this.channel = Preconditions.checkNotNull(channel, "channel");
        this.callOptions = Preconditions.checkNotNull(callOptions, "callOptions");
    }

    /** Implements {@link #withCallCredentials} and {@link #withExecutor}. */
    protected abstract S copyWith(Channel channel, CallOptions callOptions);

    /** Returns a new stub with a different call options. */
    public final S withCallCredentials(CallCredentials credentials) {
        // This stub is left unchanged. Each variant comes from copyWith, reusing the same channel
        // with the modified options.
        return copyWith(channel, callOptions.withCallCredentials(credentials));
    }

    /** Returns a new stub with a different call options. */
    public final S withExecutor(Executor executor) {
        return copyWith(channel, callOptions.withExecutor(executor));
    }

    /** Getter for the call options. */
    public final CallOptions getCallOptions() {
        return callOptions;
    }
}
