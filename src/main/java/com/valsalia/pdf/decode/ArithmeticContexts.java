package com.valsalia.pdf.decode;

/**
 * The arithmetic decoding state a JBIG2 document hands to its region decoders along with the
 * ArithmeticDecoder, which holds the adaptive context tables themselves (generic, refinement and
 * integer contexts); nothing else is kept per document.
 */
class ArithmeticContexts {
}
