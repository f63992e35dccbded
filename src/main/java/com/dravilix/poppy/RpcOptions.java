/*
 * Defines two protobuf extensions of MethodOptions, commandId and timeout, both read as Integer,
 * with field numbers 20000 and 20001. The static block builds the FileDescriptor from the embedded
 * serialized descriptor, which depends on DescriptorProtos. The assigner stores the root in
 * descriptor, and only then are the two extensions bound to its extension list by index. Callers
 * pass an ExtensionRegistry to registerAllExtensions before parsing method options, so these
 * fields are recognised instead of kept as unknown fields.
 */
package com.dravilix.poppy;

public final class RpcOptions {
  public static final int COMMAND_ID_FIELD_NUMBER = 20000;
  /**
   * Created unbound; internalInit in the static block attaches its field descriptor, so it is
   * usable only after class initialization.
   */
  public static final com.google.protobuf.GeneratedMessage.GeneratedExtension<
    com.google.protobuf.DescriptorProtos.MethodOptions,
    java.lang.Integer> commandId = com.google.protobuf.GeneratedMessage.newFileScopedGeneratedExtension(
        java.lang.Integer.class,
        null);
  public static final int TIMEOUT_FIELD_NUMBER = 20001;
  public static final com.google.protobuf.GeneratedMessage.GeneratedExtension<
    com.google.protobuf.DescriptorProtos.MethodOptions,
    java.lang.Integer> timeout = com.google.protobuf.GeneratedMessage.newFileScopedGeneratedExtension(
        java.lang.Integer.class,
        null);
  /**
   * Adds both extensions, so MethodOptions parsed with this registry expose them through
   * getExtension.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registry.add(commandId);
    registry.add(timeout);
  }
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor of the options file; it must stay consistent with the field
    // numbers and extension order used below.
    java.lang.String[] descriptorData = {
      "\n\026poppy/rpc_option.proto\022\005poppy\032 google/" +
      "protobuf/descriptor.proto:4\n\ncommand_id\022" +
      "\036.google.protobuf.MethodOptions\030\240\234\001 \001(\r:1" +
      "\n\007timeout\022\036.google.protobuf.MethodOptions" +
      "\030\241\234\001 \001(\005B\022\n\020com.dravilix.poppy"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Returning null means no extra registry is needed to build this descriptor.
          return null;
        }
      };
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.DescriptorProtos.getDescriptor(),
        }, assigner);
    // Indexes 0 and 1 follow the order of the extensions inside the serialized descriptor.
    commandId.internalInit(descriptor.getExtensions().get(0));
    timeout.internalInit(descriptor.getExtensions().get(1));
    com.google.protobuf.DescriptorProtos.getDescriptor();
  }

  /**
   * The class only holds statics, so it cannot be instantiated.
   */
  private RpcOptions() {}
}
