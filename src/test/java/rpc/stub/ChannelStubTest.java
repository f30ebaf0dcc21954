/*
 * Tests ChannelStub through a minimal subclass whose copyWith builds a new Stub from a channel and
 * call options. withCallCredentials and withExecutor each give a fresh stub on the same channel
 * with that one option set. The earlier stub's options stay as they were. No RPC is started, so a
 * channel that refuses calls is enough. The constructor's null checks are tested by their
 * exception messages.
 */
package rpc.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import io.grpc.CallCredentials;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.MethodDescriptor;

import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelStubTest {

    static final class Stub extends ChannelStub<Stub> {
        /**
         * The subclass keeps its own reference to the channel so the tests can check by identity
         * that copies share it.
         */
        final Channel channel;

        Stub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
            this.channel = channel;
        }

        /**
         * The with* methods return a Stub on the same channel, which the assertions below check
         * through this copy.
         */
        @Override
        protected Stub copyWith(Channel channel, CallOptions callOptions) {
            return new Stub(channel, callOptions);
        }
    }

    private final Channel channel = new Channel() {
        @Override
        public <Q, R> ClientCall<Q, R> newCall(MethodDescriptor<Q, R> method, CallOptions callOptions) {
            // No test starts a call, so newCall never has to work.
            throw new UnsupportedOperationException();
        }

        @Override
        public String authority() {
            return "condo.example";
        }
    };

    /**
     * These credentials add no metadata; only their identity in the call options is checked.
     */
    private final CallCredentials credentials = new CallCredentials() {
        @Override
        public void applyRequestMetadata(RequestInfo requestInfo, Executor appExecutor, MetadataApplier applier) {
        }

        @Override
        public void thisUsesUnstableApi() {
        }
    };

    @Test
    public void withCallCredentialsAndWithExecutorGiveNewStubsOnTheSameChannel() {
        Stub original = new Stub(channel, CallOptions.DEFAULT);
        Stub signed = original.withCallCredentials(credentials);
        // Runnable::run is a direct executor, used here only as an object to compare by identity.
        Executor executor = Runnable::run;
        // Chaining from signed, not from original, shows that options accumulate: both keeps the
        // credentials and adds the executor.
        Stub both = signed.withExecutor(executor);

        assertNotSame(original, signed);
        assertSame(channel, signed.channel);
        assertSame(credentials, signed.getCallOptions().getCredentials());
        assertSame(channel, both.channel);
        assertSame(executor, both.getCallOptions().getExecutor());
        assertSame(credentials, both.getCallOptions().getCredentials());
        // The original still holds CallOptions.DEFAULT, so the with* methods leave its options
        // unchanged.
        assertSame(CallOptions.DEFAULT, original.getCallOptions());
        // signed was made before the executor was added, so it still has none.
        assertNull(signed.getCallOptions().getExecutor());
    }

    @Test
    public void nullChannelOrOptionsAreRefused() {
        // Each message names the parameter that was null.
        assertEquals("channel", assertThrows(NullPointerException.class, () -> new Stub(null, CallOptions.DEFAULT)).getMessage());
        assertEquals("callOptions", assertThrows(NullPointerException.class, () -> new Stub(channel, null)).getMessage());
    }
}
