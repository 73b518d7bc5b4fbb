// Build step (process-classes): does what ARouter's "arouter-register" Gradle plugin does in the
// app's Gradle build. It rewrites LogisticsCenter.loadRouterMap() in the unpacked arouter-api
// classes so that it registers every generated route class under
// com/alibaba/android/arouter/routes/ of the classes dir; ARouter then needs no dex scan.
// Usage: java -cp asm.jar tools/ArouterRegister.java <classes dir>
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The class file is overwritten in place, and each run replaces whatever body loadRouterMap has,
 * so running it again writes the same body once more.
 */
public class ArouterRegister {
    static final String CENTER = "com/alibaba/android/arouter/core/LogisticsCenter";

    public static void main(String[] args) throws IOException {
        // args[0] is the classes directory; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        Path classes = Paths.get(args[0]);
        Path routes = classes.resolve("com/alibaba/android/arouter/routes");
        List<String> names = new ArrayList<>();
        // With no routes directory the list stays empty, and loadRouterMap then only sets the flag
        // and returns.
        if (Files.isDirectory(routes)) {
            try (Stream<Path> files = Files.list(routes)) {
                // Only Root, Providers and Interceptors classes are kept, and sorting fixes the
                // register order. Dropping the six characters of ".class" turns, for example,
                // ARouter$$Root$$app.class into
                // com.alibaba.android.arouter.routes.ARouter$$Root$$app.
                files.map(p -> p.getFileName().toString())
                        .filter(n -> n.startsWith("ARouter$$Root$$") || n.startsWith("ARouter$$Providers$$")
                                || n.startsWith("ARouter$$Interceptors$$"))
                        .filter(n -> n.endsWith(".class"))
                        .sorted()
                        .forEach(n -> names.add("com.alibaba.android.arouter.routes." + n.substring(0, n.length() - 6)));
            }
        }
        Path center = classes.resolve(CENTER + ".class");
        ClassReader reader = new ClassReader(Files.readAllBytes(center));
        // COMPUTE_MAXS lets ASM size the stack and locals itself, so the values given to visitMaxs
        // below are ignored. No frames are computed, and the new body has no branches that would
        // need them.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                // Every other method is copied through the writer unchanged.
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                // Methods are matched by name only, so every method named loadRouterMap gets the
                // same body.
                if (!name.equals("loadRouterMap")) return mv;
                mv.visitCode();
                mv.visitInsn(Opcodes.ICONST_0);
                // The static boolean registerByPlugin is set to false before any register call.
                mv.visitFieldInsn(Opcodes.PUTSTATIC, CENTER, "registerByPlugin", "Z");
                // There is one register(String) call per collected class name, in sorted order.
                for (String n : names) {
                    mv.visitLdcInsn(n);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, CENTER, "register", "(Ljava/lang/String;)V", false);
                }
                mv.visitInsn(Opcodes.RETURN);
                mv.visitMaxs(0, 0);
                mv.visitEnd();
                // Returning null keeps ClassReader from passing on the original instructions, so
                // only the body written above ends up in the class.
                return null;
            }
        }, 0);
        // The class file is replaced in place.
        Files.write(center, writer.toByteArray());
        System.out.println("ARouter routes registered: " + names);
    }
}
