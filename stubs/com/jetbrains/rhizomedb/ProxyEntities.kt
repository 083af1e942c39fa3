// Stand-in for the host editor's generated entity classes: implements plain entity interfaces with dynamic proxies.
package com.jetbrains.rhizomedb

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaSetter

/** Entity interfaces without a GeneratedRegistrar: each abstract property becomes an attribute. */
internal object ProxyEntities {
  private class Prop(val name: String, val annotations: List<Annotation>, val nullable: Boolean, val getter: String, val setter: String?)

  fun type(kClass: KClass<*>): TypeInfo {
    val attrs = ConcurrentHashMap<String, AttrImpl>()
    for (s in kClass.java.interfaces) {
      if (Entity::class.java.isAssignableFrom(s)) Schema.typeOf(s.kotlin).attrs.forEach { (k, v) -> attrs.putIfAbsent(k, v) }
    }
    Schema.companionAttrs(kClass)?.forEach { (k, v) -> attrs.putIfAbsent(k, v) }
    val abstract = kClass.java.methods.filter { !it.isDefault && !Modifier.isStatic(it.modifiers) && defaultImpl(it) == null }
      .map { key(it) }.toSet()
    val getters = HashMap<String, AttrImpl>()
    val setters = HashMap<String, AttrImpl>()
    for (p in properties(kClass)) {
      if (p.name == "eid" || "${p.getter}/0" !in abstract) continue
      val a = attrs.getOrPut(p.name) {
        Schema.declare("${kClass.qualifiedName}/${p.name}",
                       indexed = p.annotations.any { it is Indexed },
                       unique = p.annotations.any { it is Unique },
                       cascadeDelete = p.annotations.any { it is CascadeDelete },
                       cascadeDeleteBy = p.annotations.any { it is CascadeDeleteBy },
                       required = !p.nullable)
      }
      getters["${p.getter}/0"] = a
      if (p.setter != null) setters["${p.setter}/1"] = a
    }
    val loader = kClass.java.classLoader
    return TypeInfo(kClass, attrs) { eid ->
      Proxy.newProxyInstance(loader, arrayOf(kClass.java), Handler(eid, kClass, getters, setters)) as Entity
    }
  }

  private fun key(m: Method) = "${m.name}/${m.parameterCount}"

  /** Properties with their accessor names, from Kotlin reflection, else guessed from the getters. */
  private fun properties(kClass: KClass<*>): List<Prop> = try {
    kClass.memberProperties.mapNotNull { p ->
      val getter = p.javaGetter ?: return@mapNotNull null
      Prop(p.name, p.annotations, p.returnType.isMarkedNullable, getter.name, (p as? KMutableProperty1<*, *>)?.javaSetter?.name)
    }
  } catch (e: Throwable) {
    kClass.java.methods.filter { it.parameterCount == 0 && (it.name.startsWith("get") || it.name.startsWith("is")) }.map { m ->
      val name = if (m.name.startsWith("is")) m.name else m.name.removePrefix("get").replaceFirstChar { it.lowercase() }
      val setter = "set" + m.name.removePrefix("get").removePrefix("is")
      Prop(name, emptyList(), !m.returnType.isPrimitive, m.name, setter.takeIf { s -> kClass.java.methods.any { it.name == s } })
    }
  }

  /** Body of a non-abstract interface member compiled into a DefaultImpls class. */
  private fun defaultImpl(m: Method): Method? = try {
    Class.forName(m.declaringClass.name + "\$DefaultImpls", false, m.declaringClass.classLoader)
      .getMethod(m.name, m.declaringClass, *m.parameterTypes)
  } catch (_: ReflectiveOperationException) {
    null
  }

  private class Handler(val eid: Int, val kClass: KClass<*>, val getters: Map<String, AttrImpl>, val setters: Map<String, AttrImpl>) : InvocationHandler {
    override fun invoke(proxy: Any, m: Method, args: Array<Any?>?): Any? {
      val argv = args ?: emptyArray()
      if (m.declaringClass == Any::class.java) {
        return when (m.name) {
          "equals" -> argv[0] is Entity && (argv[0] as Entity).eid == eid
          "hashCode" -> eid
          else -> "${kClass.simpleName}#$eid"
        }
      }
      if (m.name == "getEid" && argv.isEmpty()) return eid
      if (m.isDefault) return InvocationHandler.invokeDefault(proxy, m, *argv)
      getters[key(m)]?.let { a ->
        val db = DbEngine.current()
        val v = db.value(eid, a.id)
        if (v == null && (a.required || m.returnType.isPrimitive)) {
          throw IllegalStateException(if (db.exists(eid)) "${kClass.simpleName}#$eid has no ${a.name}" else "${kClass.simpleName}#$eid does not exist")
        }
        return v
      }
      setters[key(m)]?.let { a ->
        DbEngine.currentTx().set(eid, a, argv[0])
        return null
      }
      defaultImpl(m)?.let { return it.invoke(null, proxy, *argv) }
      throw UnsupportedOperationException("${kClass.simpleName}.${m.name} is not an attribute of the stand-in database")
    }
  }
}
