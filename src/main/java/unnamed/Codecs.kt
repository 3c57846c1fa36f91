/*
 * Named singletons for the built-in kotlinx serializers of primitives, their arrays, unsigned
 * types, Unit, Nothing, Duration, Uuid and Instant; each delegates every KSerializer member, so
 * its descriptor and wire format match the built-in one. The file-wide opt-ins cover the
 * experimental unsigned, Uuid, time and serializer APIs these need.
 */
@file:OptIn(ExperimentalSerializationApi::class, ExperimentalUnsignedTypes::class, ExperimentalUuidApi::class, ExperimentalTime::class)

package unnamed

import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.*

object StringCodec : KSerializer<String> by String.serializer()
object CharCodec : KSerializer<Char> by Char.serializer()
object CharArrayCodec : KSerializer<CharArray> by CharArraySerializer()
object DoubleCodec : KSerializer<Double> by Double.serializer()
object DoubleArrayCodec : KSerializer<DoubleArray> by DoubleArraySerializer()
object FloatCodec : KSerializer<Float> by Float.serializer()
object FloatArrayCodec : KSerializer<FloatArray> by FloatArraySerializer()
object LongCodec : KSerializer<Long> by Long.serializer()
object LongArrayCodec : KSerializer<LongArray> by LongArraySerializer()
object ULongCodec : KSerializer<ULong> by ULong.serializer()
/**
 * Also a Configuration, which adds nothing beyond KSerializer, so the delegation covers both.
 */
object IntCodec : Configuration<Int>, KSerializer<Int> by Int.serializer()
object UIntCodec : KSerializer<UInt> by UInt.serializer()
object ShortCodec : KSerializer<Short> by Short.serializer()
object ShortArrayCodec : KSerializer<ShortArray> by ShortArraySerializer()
object UShortCodec : KSerializer<UShort> by UShort.serializer()
object ByteValueCodec : KSerializer<Byte> by Byte.serializer()
object ByteArrayCodec : KSerializer<ByteArray> by ByteArraySerializer()
object UByteCodec : KSerializer<UByte> by UByte.serializer()
object BooleanCodec : KSerializer<Boolean> by Boolean.serializer()
object BooleanArrayCodec : KSerializer<BooleanArray> by BooleanArraySerializer()
object UnitCodec : KSerializer<Unit> by Unit.serializer()
/**
 * Nothing has no values, so this serializer throws whenever it is asked to encode or decode.
 */
object NothingCodec : KSerializer<Nothing> by NothingSerializer()
/**
 * Durations are written as ISO-8601 strings such as PT1H30M.
 */
object DurationCodec : KSerializer<Duration> by Duration.serializer()
object ULongArrayCodec : KSerializer<ULongArray> by ULongArraySerializer()
object UIntArrayCodec : KSerializer<UIntArray> by UIntArraySerializer()
object UShortArrayCodec : KSerializer<UShortArray> by UShortArraySerializer()
object UByteArrayCodec : KSerializer<UByteArray> by UByteArraySerializer()
object UuidCodec : KSerializer<Uuid> by Uuid.serializer()
object InstantCodec : KSerializer<Instant> by Instant.serializer()
